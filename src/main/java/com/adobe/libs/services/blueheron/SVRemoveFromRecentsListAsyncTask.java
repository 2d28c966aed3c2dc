/*
 * Clears the last_access metadata field of each given asset through the DC API, making one
 * synchronous call per asset, and reports the combined outcome to a handler. A failure does not
 * stop the loop; it only clears the success flag and may set an error-kind flag.
 */
package com.adobe.libs.services.blueheron;

import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetDeleteMetadataFieldInitBuilder;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVDCApiClientHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class SVRemoveFromRecentsListAsyncTask extends BBAsyncTask<Void, Void, Void> {
    private final SVRemoveFromRecentsListHandler mRemoveFromRecentsListHandler;
    private final List<String> mAssets;
    /**
     * Starts true and is only ever cleared, so a single failed asset makes the whole batch report
     * failure.
     */
    private boolean mBatchTaskSuccess = true;
    private boolean mIsOfflineOrTimeOutError = false;
    private boolean mIsServiceThrottledError = false;

    public interface SVRemoveFromRecentsListHandler {

        void onCompletion(boolean batchTaskSuccess, boolean isOfflineOrTimeOutError, boolean isThrottledError);
    }

    @Override
    protected Void doInBackground(Void... params) {

        //Check if connectivity is available
        if (BBNetworkUtils.isNetworkAvailable(SVContext.getInstance().getAppContext())) {

            // Each asset has its own try, so a timeout on one still lets the rest be attempted;
            // the error flags accumulate across the loop.
            for (String asset : mAssets) {
                try {
                    String assetUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(asset);
                    // A response that arrives but is unsuccessful counts as a failure without
                    // setting either error-kind flag.
                    if (!SVDCApiClientHelper.getInstance()
                            .getDCAPIClient().getAssetOperations().deleteMetaDataField()
                            .callSync(new DCAssetDeleteMetadataFieldInitBuilder("last_access", assetUri),
                                    null)
                            .isSuccessful()) {
                        mBatchTaskSuccess = false;
                    }
                } catch (SocketTimeoutException ste) {
                    mIsOfflineOrTimeOutError = true;
                    mBatchTaskSuccess = false;
                    BBLogUtils.logFlow(SVRemoveFromRecentsListAsyncTask.class.getSimpleName() + " failed with exception " + ste.getMessage());
                } catch (ServiceThrottledException ste) {
                    mIsServiceThrottledError = true;
                    mBatchTaskSuccess = false;
                    BBLogUtils.logFlow(SVRemoveFromRecentsListAsyncTask.class.getSimpleName() + " failed with exception " + ste.getMessage());
                } catch (IOException ioe) {
                    mBatchTaskSuccess = false;
                    BBLogUtils.logFlow(SVRemoveFromRecentsListAsyncTask.class.getSimpleName() + " failed with exception " + ioe.getMessage());
                }
            }
        } else {
            // With no network no request is made, and the batch is reported as an offline failure.
            mIsOfflineOrTimeOutError = true;
            mBatchTaskSuccess = false;
        }

        return null;
    }

    public SVRemoveFromRecentsListAsyncTask(List<String> assets, SVRemoveFromRecentsListHandler handler) {
        mRemoveFromRecentsListHandler = handler;
        mAssets = assets;
    }

    @Override
    protected void onPostExecute(Void resultSet) {
        // Hands over the three flags once the loop has finished; the handler given to the
        // constructor must not be null.
        mRemoveFromRecentsListHandler.onCompletion(mBatchTaskSuccess, mIsOfflineOrTimeOutError, mIsServiceThrottledError);
    }
}
