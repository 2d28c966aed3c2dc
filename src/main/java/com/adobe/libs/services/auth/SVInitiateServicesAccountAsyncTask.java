/*
 * Runs the services account initiation on a background thread and records whether it failed or was
 * throttled. On the main thread it then either removes the account after a failure or sends the
 * account-added update after a success. Last, it reports both outcomes to the callback.
 */
package com.adobe.libs.services.auth;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.utils.SVUtils;

public class SVInitiateServicesAccountAsyncTask extends BBAsyncTask<Boolean, Void, Void> {
    public static final String BROADCAST_USER_ACCOUNT_ADDED = "com.adobe.libs.services.auth.SVInitiateServicesAccountAsyncTask.userAccountAdded";

    private SVInitiateServicesAccountCallback mInitAccountStatusCbk;
    /**
     * Both flags are written in doInBackground and read in onPostExecute.
     */
    private boolean mTaskFailed = false;
    private boolean mIsServiceThrottled = false;

    public SVInitiateServicesAccountAsyncTask(SVInitiateServicesAccountCallback initAccountStatusCbk) {
        mInitAccountStatusCbk = initAccountStatusCbk;
    }

    @Override
    protected Void doInBackground(Boolean... booleans) {
        SVServicesAccount servicesAccount = SVServicesAccount.getInstance();

        try {
            // The first argument is required. Running the task with no arguments throws an index
            // exception, which the generic catch turns into a failure.
            servicesAccount.initiateServiceAccount(booleans[0]);
        } catch (ServiceThrottledException throttleException) {
            mTaskFailed = true;
            mIsServiceThrottled = true;
            SVUtils.logit("SVServicesAccount: failed to get subscription status for the user account");
        } catch (Exception e) {
            mTaskFailed = true;
            SVUtils.logit("SVServicesAccount: failed to get subscription status for the user account");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // send out notifications about failures or completion
        if (mTaskFailed) {
            SVServicesAccount.getInstance().removeAccount();
        } else {
            SVServicesAccount.getInstance().sendUpdateUserAccountHasAdded();
        }

        // call the callback
        mInitAccountStatusCbk.onCompleteProc(!mTaskFailed, mIsServiceThrottled);
    }

    public interface SVInitiateServicesAccountCallback {
        void onCompleteProc(boolean succeeded, boolean isServiceThrottled);
    }
}
