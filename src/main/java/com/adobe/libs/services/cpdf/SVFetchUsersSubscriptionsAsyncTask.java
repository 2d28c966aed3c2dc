/*
 * Refreshes the user's subscription status in the background and reports the outcome once to an
 * optional completion handler. doInBackground calls SVUtils.updateSubscriptionStatus only when the
 * network is available and the task is not cancelled. Success is set only when that call returns
 * normally. onPostExecute passes the success flag and an error code to the handler.
 */
package com.adobe.libs.services.cpdf;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVUtils;

import java.net.SocketTimeoutException;

public class SVFetchUsersSubscriptionsAsyncTask extends BBAsyncTask<Void, Void, Void> {
    public interface FetchUsersSubscriptionStatusCompletionHandler { public void execute(boolean isSuccess, int errorCode);}

    protected FetchUsersSubscriptionStatusCompletionHandler mCompletionHandler;
    private boolean mSuccess;
    /**
     * Stays -1 on success and on every failure except throttling, which sets 429.
     */
    private int mErrorCode = -1;

    public SVFetchUsersSubscriptionsAsyncTask(FetchUsersSubscriptionStatusCompletionHandler completionHandler) {
        mCompletionHandler = completionHandler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean isNetworkAvailable = BBNetworkUtils.isNetworkAvailable(SVContext.getInstance().getAppContext());
        // No network or cancellation leaves mSuccess false and mErrorCode at -1.
        if (isNetworkAvailable) {
            if (!isCancelled()) {
                try {
                    SVUtils.updateSubscriptionStatus();
                    mSuccess = true;
                } catch (ServiceThrottledException e) {
                    // Throttling is the only failure that changes the error code.
                    mErrorCode  = 429;
                    SVUtils.logit("SVFetchUsersSubscriptionsAsyncTask failed: ServiceThrottledException: " + e.getMessage());
                } catch (SocketTimeoutException ex) {
                    SVUtils.logit("SVFetchUsersSubscriptionsAsyncTask failed: Socket Timeout Exception");
                } catch (Exception ex) {
                    SVUtils.logit("SVFetchUsersSubscriptionsAsyncTask failed: " + ex.getMessage());

                }
            }
        } else {
            SVUtils.logit("SVFetchUsersSubscriptionsAsyncTask failed: No network");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With a null handler the result is dropped.
        if (mCompletionHandler != null) {
            mCompletionHandler.execute(mSuccess, mErrorCode);
        }
    }
}
