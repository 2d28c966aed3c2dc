/*
 * Singleton facade that asks the shared licensing session for the user's NGL profile in three
 * ways: a plain profile query with an optional workflow JSON, a query carrying App Store receipts,
 * and a report of a finished workflow together with receipts. While the paywall helper reports
 * automation testing, each of the three uses canned test-case results instead. Otherwise it
 * reports onStart to the paywall state listener and calls session.getNGLUserProfile. In the
 * session callback it maps mobileProfile.profileStatus to a ProfileStatus, reports onSuccess or
 * onError, and then calls the caller's callback. Receipts are packed into a subscriptionData array
 * by buildAppStoreParamsJSON before the call, and the first two queries read the cache beforehand
 * only to decide the fetched-from-network flag they report.
 */
package com.adobe.creativesdk.foundation.adobeinternal.ngl;

import android.os.Handler;
import android.text.TextUtils;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingSession;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;
import com.adobe.creativesdk.foundation.internal.ngl.NGLWorkflowType;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.appstore.AdobePayWallAutomationTestCase;
import com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdobeNextGenerationLicensingManager {

    /**
     * Logged at ERROR level when a query gets a null callback; the query then returns without
     * calling the session or the listener.
     */
    private static final String SUCCESS_ERROR_CALLBACKS_NULL = "SuccessBlock/ErrorBlock shouldn't be null";
    /**
     * Prefix for the START/END timing logs of getNGLProfileStatus, with BANNER added after it for
     * banner-triggered queries; the receipt query writes the same text inline.
     */
    private static final String PAYWALL_NGL_1_CALL = "PayWall NGL-1 ";
    private static final String TAG = AdobeNextGenerationLicensingManager.class.getSimpleName();
    private static final String BANNER = "Banner ";
    /**
     * Created lazily by the synchronized getter, so concurrent first calls still end up sharing
     * one instance.
     */
    private static AdobeNextGenerationLicensingManager sharedInstance = null;
    /**
     * Fixed at construction to the session's shared instance; every profile query and cache read
     * goes through this one object.
     */
    private final AdobeNextGenerationLicensingSession session;

    /**
     * AdobeNextGenerationProfileStatus describes the state of the NGL profile.
     */
    public enum ProfileStatus {

        /**
         * Profile is not available.
         */
        AdobeNextGenerationProfileStatusUnavailable,

        /**
         * Profile is available.
         */
        AdobeNextGenerationProfileStatusAvailable,

        /**
         * Profile is expired.
         */
        AdobeNextGenerationProfileStatusExpired,

        /**
         * Profile is denied.
         */
        AdobeNextGenerationProfileStatusDenied
    }

    /**
     * Default private constructor for use when creating the sharedInstance.
     */
    private AdobeNextGenerationLicensingManager() {
        this.session = AdobeNextGenerationLicensingSession.getSharedSession();
    }

    /**
     * Access the NextGenerationLicensingManager shared instance.
     *
     * @return The AdobeNextGenerationLicensingManager shared instance.
     */
    public static synchronized AdobeNextGenerationLicensingManager getSharedNextGenerationLicensingManager() {
        // The class-level lock makes this check and the assignment atomic; once set, the instance
        // is never replaced.
        if (sharedInstance == null) {
            sharedInstance = new AdobeNextGenerationLicensingManager();
        }
        return sharedInstance;
    }


    /**
     * Fetch the user profile from NGL.
     * If isCacheDirty is set, the session is asked to refresh the profile.
     */
    public void getNGLProfileStatus(final String appID, JSONObject workFlowResultJSONObject,
                                    boolean isCacheDirty,
                                    final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> successBlock,
                                    final IAdobeGenericErrorCallback<AdobeCSDKException> errorBlock,
                                    final Handler handler) {
        // Both callbacks are required; if either is null the query only logs and returns, with no
        // listener event and no session call.
        if (successBlock == null || errorBlock == null) {
            AdobeLogger.log(Level.ERROR, TAG, SUCCESS_ERROR_CALLBACKS_NULL);
            return;
        }
        // Banner detection is a substring test on the whole serialized JSON, so any text
        // containing BANNER_WORKFLOW, as a key or a value, marks the query as user-triggered; a
        // null workflow never does.
        final boolean userTriggeredPurchase = workFlowResultJSONObject != null &&
                workFlowResultJSONObject.toString().contains(NGLWorkflowType.BANNER_WORKFLOW.name());

        AdobeLogger.log(Level.DEBUG, TAG, PAYWALL_NGL_1_CALL + (userTriggeredPurchase ? BANNER : "") + "START Time : " + System.currentTimeMillis());

        // Automation mode returns after the callback check but before any listener event, handing
        // back a canned banner or licence result.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            mockCallbackResultsForAutomation(userTriggeredPurchase, successBlock);
            return;
        }
        // The onStart event reports isCacheDirty as its cache flag, while the onSuccess event
        // below reports the computed fetchedFromNetwork instead.
        notifyPayWallStateListenerForQueryWorkFlow(
                userTriggeredPurchase,
                AdobePayWallStateListener.PayWallStateProgress.onStart,
                appID,
                workFlowResultJSONObject,
                null,
                isCacheDirty,
                null,
                AdobeCSDKFoundation.getAppStoreName().name(),
                null);

        // Used only for the onSuccess listener report; it does not change what the session is
        // asked to do.
        final boolean fetchedFromNetwork;
        if (isCacheDirty) {
            //A forced refresh always goes to the network.
            fetchedFromNetwork = true;
        } else {
            //Without a cached profile the profile comes from the network.
            boolean noCachedProfile;
            // A JSONException while reading the cache counts the same as an empty cache, so the
            // result is reported as fetched from the network.
            try {
                JSONObject profileInfo = session.getUserProfileFromCache();
                noCachedProfile = profileInfo == null;
            } catch (JSONException e) {
                e.printStackTrace();
                noCachedProfile = true;
            }
            fetchedFromNetwork = noCachedProfile;
        }
        //Get the user profile from the NGL.
        session.getNGLUserProfile(appID, workFlowResultJSONObject, null, isCacheDirty, new IAdobeGenericCompletionCallback<JSONObject>() {
            @Override
            public void onCompletion(JSONObject nglProfileJSONObject) {
                // Both END logs use the same prefix as START, so the pair brackets the session
                // round trip.
                AdobeLogger.log(Level.DEBUG, TAG, PAYWALL_NGL_1_CALL + (userTriggeredPurchase ? BANNER : "") + "END Time : " + System.currentTimeMillis());
                // The call type picks which listener event the helper raises if the profile can't
                // be parsed: QueryCommerceNGLWorkflow for banner queries, QueryNGLUserProfile
                // otherwise. An unknown profileStatus yields a null status.
                ProfileStatus status = getProfileStatusFromNGLProfileJSON(nglProfileJSONObject,
                        errorBlock,
                        userTriggeredPurchase ? AdobePayWallStateListener.PayWallState.QueryCommerceNGLWorkflow : AdobePayWallStateListener.PayWallState.QueryNGLUserProfile,
                        appID,
                        workFlowResultJSONObject, null, isCacheDirty, null,
                        AdobeCSDKFoundation.getAppStoreName().name());
                // The result keeps the raw profile JSON next to the status, so callers can read it
                // even when the status is null.
                AdobeNGLProfileResult result = new AdobeNGLProfileResult(status, nglProfileJSONObject);
                notifyPayWallStateListenerForQueryWorkFlow(
                        userTriggeredPurchase,
                        AdobePayWallStateListener.PayWallStateProgress.onSuccess,
                        appID,
                        workFlowResultJSONObject,
                        null,
                        fetchedFromNetwork,
                        result,
                        AdobeCSDKFoundation.getAppStoreName().name(),
                        null);
                // successBlock runs only after the listener has received onSuccess.
                successBlock.onCompletion(result);
            }
        }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
            @Override
            public void onError(AdobeCSDKException e) {
                AdobeLogger.log(Level.DEBUG, TAG, PAYWALL_NGL_1_CALL + (userTriggeredPurchase ? BANNER : "") + "END Time : " + System.currentTimeMillis());
                // On failure the reported cache flag is whether the exception carries a server
                // response, not fetchedFromNetwork.
                notifyPayWallStateListenerForQueryWorkFlow(
                        userTriggeredPurchase,
                        AdobePayWallStateListener.PayWallStateProgress.onError,
                        appID,
                        workFlowResultJSONObject,
                        null,
                        e.getResponse() != null,
                        null,
                        AdobeCSDKFoundation.getAppStoreName().name(),
                        e);

                // errorBlock runs only after the listener has received onError.
                errorBlock.onError(e);
            }
        }, handler);

    }


    /**
     * Queries the NGL workflow for the given App Store receipts.
     * On success returns the NGL profile result, whose workflow can be sent to getNGLProfileWithWorkflow.
     */
    public void getNGLProfileWithWorkflow(final String appId, final List<String> receipt,
                                          final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> successBlock,
                                          final IAdobeGenericErrorCallback<AdobeCSDKException> errorBlock, final String storeName,
                                          final String toouchAppID, boolean isCacheUninitialized, final Handler handler) {

        // In automation mode the canned workflow is delivered ahead of the callback check, and
        // receipts, store name and cache flag are ignored.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            successBlock.onCompletion(getWorkFlowBasedOnAutomationtestCase());
            return;
        }

        if (successBlock == null || errorBlock == null) {
            AdobeLogger.log(Level.ERROR, TAG, SUCCESS_ERROR_CALLBACKS_NULL);
            return;
        }

        final JSONObject appStoreParams;
        try {
            // Null when receipts is null, empty or holds only empty strings; that null is then
            // passed on unchanged to the listener and the session.
            appStoreParams = buildAppStoreParamsJSON(receipt, storeName, toouchAppID);
        } catch (JSONException e) {
            String messageDesc = "buildAppStoreParamsJSON : Error in creating appStoreParams JSON : " + e.getMessage();
            AdobeNextGenerationLicensingException exception =
                    new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.RequestJSONCreationFailed,
                            messageDesc);
            // This query is always reported as user-initiated, so listeners see
            // QueryCommerceNGLWorkflow; no session call follows a build failure.
            notifyPayWallStateListenerForQueryWorkFlow(
                    true,
                    AdobePayWallStateListener.PayWallStateProgress.onError,
                    appId,
                    null,
                    null,
                    false,
                    null,
                    storeName,
                    exception);
            // The caller hears about the failure before the stack trace and debug log are written.
            errorBlock.onError(exception);

            e.printStackTrace();
            AdobeLogger.log(Level.DEBUG, TAG, "Error occured in creating JSONObject from list of receipts : " + e.getMessage());
            return;
        }
        AdobeLogger.log(Level.DEBUG, TAG, "PayWall NGL-1 START Time : " + System.currentTimeMillis());

        // The onStart event carries the receipt params in place of a workflow JSON, with
        // isCacheUninitialized as the cache flag.
        notifyPayWallStateListenerForQueryWorkFlow(
                true,
                AdobePayWallStateListener.PayWallStateProgress.onStart,
                appId,
                null,
                appStoreParams,
                isCacheUninitialized,
                null,
                storeName,
                null);

        // Starts true, so an uninitialized cache, or a JSONException on the cache read, counts as
        // a network fetch; only a non-null cached profile sets it to false.
        boolean fetchedFromNetwork = true;
        if (!isCacheUninitialized) {
            try {
                JSONObject profileInfo = session.getUserProfileFromCache();
                if (profileInfo == null) {
                    fetchedFromNetwork = true;
                } else { //A valid profile is in the cache.
                    fetchedFromNetwork = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Copied into an effectively final local so that the anonymous callbacks below can capture
        // it.
        final boolean finalFetchedFromNetwork = fetchedFromNetwork;
        // No workflow JSON is sent here, only the receipt params, with isCacheUninitialized passed
        // as the refresh flag.
        session.getNGLUserProfile(appId, null, appStoreParams, isCacheUninitialized, new IAdobeGenericCompletionCallback<JSONObject>() {
            @Override
            public void onCompletion(JSONObject nglProfileJSONObject) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall NGL-1 END Time : " + System.currentTimeMillis());
                // A parse failure here is reported as a QueryCommerceNGLWorkflow error with
                // user-initiated set.
                ProfileStatus status = getProfileStatusFromNGLProfileJSON(nglProfileJSONObject, errorBlock,
                        AdobePayWallStateListener.PayWallState.QueryCommerceNGLWorkflow,
                        appId, null, appStoreParams, finalFetchedFromNetwork, null,
                        storeName);
                // The status may be null if profileStatus held an unrecognised value; the result
                // is built either way.
                AdobeNGLProfileResult result = new AdobeNGLProfileResult(status, nglProfileJSONObject);
                try {
                    // The listener gets the result's own workflow JSON when the result has a
                    // workflow; if building that JSON throws, the same event is sent again with
                    // the raw profile JSON in that slot.
                    notifyPayWallStateListenerForQueryWorkFlow(
                            true,
                            AdobePayWallStateListener.PayWallStateProgress.onSuccess,
                            appId,
                            result.getWorkflow() == null ? null : result.getWorkflow().getWorkflowJSONObject(),
                            appStoreParams,
                            finalFetchedFromNetwork,
                            result,
                            storeName,
                            null);
                } catch (JSONException e) {
                    notifyPayWallStateListenerForQueryWorkFlow(
                            true,
                            AdobePayWallStateListener.PayWallStateProgress.onSuccess,
                            appId,
                            nglProfileJSONObject,
                            appStoreParams,
                            finalFetchedFromNetwork,
                            result,
                            storeName,
                            null);
                }
                // successBlock runs after exactly one onSuccess event, whichever branch sent it.
                successBlock.onCompletion(result);
            }
        }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
            @Override
            public void onError(AdobeCSDKException e) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall NGL-1 END Time : " + System.currentTimeMillis());

                // Failure events keep the receipt params and the computed fetch flag, and carry no
                // result.
                notifyPayWallStateListenerForQueryWorkFlow(
                        true,
                        AdobePayWallStateListener.PayWallStateProgress.onError,
                        appId,
                        null,
                        appStoreParams,
                        finalFetchedFromNetwork,
                        null,
                        storeName,
                        e);
                // errorBlock runs only after the listener has received onError.
                errorBlock.onError(e);

            }
        }, handler);
    }

    /**
     * @return the profile result matching the current automation test case
     */
    private AdobeNGLProfileResult getWorkFlowBasedOnAutomationtestCase() {
        // The test case chosen on the paywall helper decides which canned workflow stands in for
        // the NGL answer.
        final AdobePayWallAutomationTestCase adobePayWallAutomationTestCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
        // Starts with a null status and null profile, so the default branch yields an empty
        // result. A JSONException thrown before a setter runs leaves the result empty as well.
        AdobeNGLProfileResult result = new AdobeNGLProfileResult(null, null);
        try {
            // NULL means no workflow: the profile is Available with the temporary licence.
            // START_PURCHASE_FOR_PAID_APPS gives the banner workflow response with status
            // Unavailable.
            switch (adobePayWallAutomationTestCase.getTestWorkflowToBeReturnedByNGL()) {
                case NULL:
                    result.setProfileStatus(ProfileStatus.AdobeNextGenerationProfileStatusAvailable);
                    result.setProfileJSONObject(adobePayWallAutomationTestCase.getNGLTemporaryLicence());
                    break;
                case START_PURCHASE_FOR_PAID_APPS:
                    // Replaces the placeholder result outright rather than setting fields on it.
                    result = new AdobeNGLProfileResult(ProfileStatus.AdobeNextGenerationProfileStatusUnavailable,
                            adobePayWallAutomationTestCase.getBannerWorkFlowResponse());
                    break;
                case RESTORE:
                    result.setProfileStatus(ProfileStatus.AdobeNextGenerationProfileStatusUnavailable);
                    // RESTORE and CHANGE_ID give no profile JSON, only an App Store workflow
                    // carrying the matching NGL id and the test case's params.
                    result.setWorkFlow(new Workflow(NGLWorkflowType.APP_STORE_WORKFLOW, null, Workflow.NGLId.RESTORE_PURCHASE, null, null, adobePayWallAutomationTestCase.getRestoreParamsForNGL()));
                    break;
                case CHANGE_ID:
                    result.setProfileStatus(ProfileStatus.AdobeNextGenerationProfileStatusUnavailable);
                    result.setWorkFlow(new Workflow(NGLWorkflowType.APP_STORE_WORKFLOW, null, Workflow.NGLId.CHANGE_ID, null, null, adobePayWallAutomationTestCase.getChangeIdParamsForNGL()));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Whatever was set before the exception is still returned.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Send the entitlements to NGL and return the profile.
     *
     * @param appId          App Id for which NGl profile has to Returned
     * @param receipt        List of Receipt from the App Store
     * @param workFlowResult Workflow from the Query NGL Workflow API
     */
    public void getNGLProfileWithWorkflow(final String appId, final List<String> receipt,
                                          final Workflow workFlowResult,
                                          final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> successBlock,
                                          final IAdobeGenericErrorCallback<AdobeCSDKException> errorBlock,
                                          final String storeName, final String appStoreReceiptKey,
                                          final Handler handler) {
        // In automation mode the canned licence comes back only when a workflow with a response is
        // given; otherwise neither callback runs. No listener events are sent in this mode.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            if (workFlowResult != null && workFlowResult.getResponse() != null) {
                try {
                    successBlock.onCompletion(new AdobeNGLProfileResult(
                            ProfileStatus.AdobeNextGenerationProfileStatusAvailable,
                            AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getNGLTemporaryLicence()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    String messageDesc = "getNGLProfileWithWorkflow : Error in creating dummy profile JSONObject : " + e.getMessage();
                    // A failure to build the canned licence is passed to errorBlock as
                    // ResponseJSONParsingFailed.
                    errorBlock.onError(
                            new AdobeNextGenerationLicensingException(
                                    AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed,
                                    messageDesc));
                }
            }
        } else {
            // Outside automation both callbacks are required; with either null the call only logs
            // and returns.
            if (successBlock == null || errorBlock == null) {
                AdobeLogger.log(Level.ERROR, TAG, SUCCESS_ERROR_CALLBACKS_NULL);
                return;
            }
            // A null workflow is allowed and sends a null workflow JSON to the session.
            JSONObject workFlowJson = null;
            if (workFlowResult != null) {
                try {
                    // This is built before the receipts, so a failure here ends the call before
                    // any receipt work or session request.
                    workFlowJson = workFlowResult.getWorkflowResultJSONObject();
                } catch (JSONException e) {
                    String messageDesc = "getNGLProfileWithWorkflow : Error in creating workflow result JSONObject : " + e.getMessage();
                    AdobeNextGenerationLicensingException exception =
                            new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed,
                                    messageDesc);
                    // The entitlement listener gets the error with null receipt params, because
                    // those have not been built yet.
                    notifyPayWallStateListenerForQueryEntitlement(
                            AdobePayWallStateListener.PayWallStateProgress.onError,
                            appId,
                            null,
                            workFlowResult,
                            null,
                            storeName,
                            exception);
                    errorBlock.onError(exception);
                    return;
                }
            }
            // A final copy so that the anonymous callbacks can capture the workflow JSON.
            final JSONObject finalWorkflowJson = workFlowJson;
            final JSONObject appStoreParams;
            try {
                // Follows the same null rule as the workflow query: no non-empty receipts means
                // null params are sent.
                appStoreParams = buildAppStoreParamsJSON(receipt, storeName, appStoreReceiptKey);
            } catch (JSONException e) {
                String messageDesc = "buildAppStoreParamsJSON : Error in creating appStoreParams JSON : " + e.getMessage();
                AdobeNextGenerationLicensingException exception =
                        new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.RequestJSONCreationFailed,
                                messageDesc);
                // Build failures go to the entitlement listener rather than the workflow listener,
                // since this call is a workflow report.
                notifyPayWallStateListenerForQueryEntitlement(
                        AdobePayWallStateListener.PayWallStateProgress.onError,
                        appId,
                        null,
                        workFlowResult,
                        null,
                        storeName,
                        exception);
                // The caller is told first; the stack trace and log follow, then the call returns.
                errorBlock.onError(exception);

                e.printStackTrace();
                AdobeLogger.log(Level.DEBUG, TAG, "Error occured in creating JSONObject from list of receipts : " + e.getMessage());
                return;
            }

            // NGL-2 marks this step in the timing logs, after the NGL-1 queries above.
            AdobeLogger.log(Level.DEBUG, TAG, "PayWall NGL-2 Start Time : " + System.currentTimeMillis());
            // The onStart event gets entitlement details only when workFlowResult is non-null;
            // otherwise the base parameters are sent.
            notifyPayWallStateListenerForQueryEntitlement(
                    AdobePayWallStateListener.PayWallStateProgress.onStart,
                    appId,
                    appStoreParams,
                    workFlowResult,
                    null,
                    storeName,
                    null
            );
            // Passes true for the flag the other queries take from their cache argument, and sends
            // both the workflow JSON and the receipt params.
            session.getNGLUserProfile(appId,
                    finalWorkflowJson, appStoreParams, true, new IAdobeGenericCompletionCallback<JSONObject>() {
                        @Override
                        public void onCompletion(JSONObject nglProfileJSONObject) {
                            AdobeLogger.log(Level.DEBUG, TAG, "PayWall NGL-2 END Time : " + System.currentTimeMillis());
                            // The call type ReportCommerceNGLWorkflowResult routes parse failures
                            // to the entitlement listener, and the cache flag is always true.
                            ProfileStatus status = getProfileStatusFromNGLProfileJSON(nglProfileJSONObject, errorBlock,
                                    AdobePayWallStateListener.PayWallState.ReportCommerceNGLWorkflowResult,
                                    appId,
                                    finalWorkflowJson,
                                    appStoreParams, true,
                                    workFlowResult, storeName);
                            // The result wraps the status, which may be null, and the raw profile
                            // JSON.
                            AdobeNGLProfileResult result = new AdobeNGLProfileResult(status, nglProfileJSONObject);
                            notifyPayWallStateListenerForQueryEntitlement(
                                    AdobePayWallStateListener.PayWallStateProgress.onSuccess,
                                    appId,
                                    appStoreParams,
                                    workFlowResult,
                                    result,
                                    storeName,
                                    null
                            );
                            // successBlock runs after the listener's onSuccess event.
                            successBlock.onCompletion(result);
                        }
                    }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                        @Override
                        public void onError(AdobeCSDKException e) {
                            AdobeLogger.log(Level.DEBUG, TAG, "PayWall NGL-2 END Time : " + System.currentTimeMillis());
                            // Failure events carry the workflow and receipt params but no result.
                            notifyPayWallStateListenerForQueryEntitlement(
                                    AdobePayWallStateListener.PayWallStateProgress.onError,
                                    appId,
                                    appStoreParams,
                                    workFlowResult,
                                    null,
                                    storeName,
                                    e
                            );
                            // errorBlock runs after the listener's onError event.
                            errorBlock.onError(e);
                        }
                    },
                    handler);
        }
    }


    /**
     * This API returns the ngl profile from the cache, or null if it can't be read.
     *
     * @return the cached profile json
     */
    public JSONObject getValidNGLEntitlementFromCache() {
        try {
            // Returns null both when the session has no cached profile and when reading it throws;
            // only the exception case is logged.
            return session.getUserProfileFromCache();
        } catch (JSONException e) {
            AdobeLogger.log(Level.ERROR, TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Return the status from ngl Profile Json Object
     *
     * @param nglProfileJSONObject Profile Json object returned from NGL
     * @return the profile status
     */
    private ProfileStatus getProfileStatusFromNGLProfileJSON(final JSONObject nglProfileJSONObject,
                                                     final IAdobeGenericErrorCallback<AdobeCSDKException> errorBlock,
                                                     final AdobePayWallStateListener.PayWallState callType,
                                                     final String appId,
                                                     final JSONObject workFlowResultJSON,
                                                     final JSONObject appStoreParams,
                                                     final boolean cacheUninitialized,
                                                     final Workflow workFlowResult,
                                                     final String storeName) {
        // A null profile returns null at once, with no listener event and no errorBlock call.
        if (nglProfileJSONObject != null) {
            try {
                // Reparses mobileProfile from its string form, so it works whether the value is a
                // nested object or a JSON string; a missing key throws JSONException.
                JSONObject mobileProfile = new JSONObject(nglProfileJSONObject.get("mobileProfile").toString());
                //Determine the status from the mobile profile.
                switch (mobileProfile.get("profileStatus").toString()) {
                    case "PROFILE_EXPIRED":
                        return ProfileStatus.AdobeNextGenerationProfileStatusExpired;
                    case "PROFILE_UNAVAILABLE":
                        return ProfileStatus.AdobeNextGenerationProfileStatusUnavailable;
                    case "PROFILE_DENIED":
                        return ProfileStatus.AdobeNextGenerationProfileStatusDenied;
                    case "PROFILE_AVAILABLE":
                        return ProfileStatus.AdobeNextGenerationProfileStatusAvailable;
                    default:
                        return null;
                }

            } catch (JSONException e) {
                // Parse errors include a missing mobileProfile, a mobileProfile that is not JSON,
                // and a missing profileStatus.
                AdobeLogger.log(Level.ERROR, TAG, "Error in parsing the ngl Profile Json : " + e.getMessage());
                String messageDesc = " getProfileStatusFromNGLProfileJSON : Error in parsing the ngl Profile Json";
                AdobeNextGenerationLicensingException exception =
                        new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.ResponseJSONParsingFailed,
                                messageDesc);
                // Only the commerce workflow call type counts as user-initiated;
                // QueryNGLUserProfile is reported as not.
                boolean userInitiated = callType == AdobePayWallStateListener.PayWallState.QueryCommerceNGLWorkflow;
                // Routes the error to the listener family that matches the caller's call type; any
                // other type gets no listener event.
                switch (callType) {
                    case QueryCommerceNGLWorkflow:
                    case QueryNGLUserProfile:
                        notifyPayWallStateListenerForQueryWorkFlow(
                                userInitiated,
                                AdobePayWallStateListener.PayWallStateProgress.onError,
                                appId,
                                workFlowResultJSON,
                                appStoreParams,
                                cacheUninitialized,
                                null,
                                storeName,
                                exception);
                        break;
                    case ReportCommerceNGLWorkflowResult:
                        notifyPayWallStateListenerForQueryEntitlement(
                                AdobePayWallStateListener.PayWallStateProgress.onError,
                                appId,
                                appStoreParams,
                                workFlowResult,
                                null,
                                storeName,
                                exception);
                        break;
                    default:
                        break;
                }
                // errorBlock is called here inside the helper, and the method then falls through
                // to return null.
                errorBlock.onError(exception);
            }
        }
        return null;
    }

    /**
     * Construct Appstore Params JSON object from the list of receipts, the store name and the touch app id
     *
     * @param receipts     List of receipt query
     * @param appStoreName Name of the App Store receipts are being returned from
     * @param touchAppId   Touch app id sent along with the receipts
     * @return App Store Params JSONObject, or null if there are no non-empty receipts
     * @throws JSONException If the JSON object can't be built
     */
    private JSONObject buildAppStoreParamsJSON(final List<String> receipts,
                                               String appStoreName, String touchAppId) throws JSONException {
        // A null or empty list gives null instead of an object with an empty array.
        if (receipts == null || receipts.isEmpty()) {
            return null;
        }

        final JSONObject appStoreParams = new JSONObject();
        final JSONArray subscriptionArray = new JSONArray();


        // Keeps the receipts' order and drops only empty entries; duplicates stay.
        for (final String receipt : receipts) {
            // TextUtils.isEmpty is true for both null and "", so ["", null, "r1", "r2"] gives
            // subscriptionData ["r1","r2"].
            if (TextUtils.isEmpty(receipt)) {
                continue;
            }

            subscriptionArray.put(receipt);
        }
        // A list made only of null or empty strings is treated like no receipts and gives null.
        if (subscriptionArray.length() == 0) {
            return null;
        }
        appStoreParams.put("subscriptionData", subscriptionArray);
        // Android's JSONObject.put with a null value removes the key, so a null store name or
        // touch app id leaves that field out.
        appStoreParams.put("storeName", appStoreName);
        appStoreParams.put("touchAppId", touchAppId);
        return appStoreParams;
    }


    /**
     * Workflow-report events always use the call type ReportCommerceNGLWorkflowResult, with the
     * cache flag fixed at true. Base parameters from data source, call type, store name and
     * current time are refined according to progress.
     */
    private void notifyPayWallStateListenerForQueryEntitlement(AdobePayWallStateListener.PayWallStateProgress progress,
                                                               String app_id,
                                                               JSONObject appStoreParams, Workflow workFlowResult, AdobeNGLProfileResult result,
                                                               String storeName, AdobeCSDKException e) {
        long time = System.currentTimeMillis();
        // Fixed rather than derived, unlike the workflow-query variant below.
        AdobePayWallStateListener.PayWallState callType = AdobePayWallStateListener.PayWallState.ReportCommerceNGLWorkflowResult;
        AdobePayWallStateListener.PayWallStateParameters payWallStateParameterBuilder = AdobePayWallStateListener.PayWallStateParametersBuilder.build(
                AdobePayWallStateListener.DataSource.NGL,
                callType,
                storeName,
                time);
        AdobePayWallStateListener.PayWallStateParameters payWallStateListenerParameters = payWallStateParameterBuilder;
        switch (progress) {
            case onStart:
                // Without a workflow, onStart sends only the base parameters.
                if (workFlowResult != null)
                    payWallStateListenerParameters = payWallStateParameterBuilder.forNGLQueryEntitlement(app_id, workFlowResult, appStoreParams, true);
                break;
            case onError:
                // Error details are attached only when both the exception and the workflow are
                // present; otherwise the base parameters are sent.
                if (e != null && workFlowResult != null)
                    payWallStateListenerParameters = payWallStateParameterBuilder.forNGLQueryEntitlementError(app_id, workFlowResult, appStoreParams, true, e);
                break;
            case onSuccess:
                // onSuccess always uses the done parameters, even when the result's status is
                // null.
                payWallStateListenerParameters = payWallStateParameterBuilder.forNGLQueryDone(app_id, result, appStoreParams, true);
                break;
            default:
                break;
        }
        AdobePayWallHelper.getInstance().notifyPayWallStateListenerApiNotForClientApp(
                AdobePayWallStateListener.DataSource.NGL,
                AdobePayWallStateListener.PayWallState.ReportCommerceNGLWorkflowResult,
                progress,
                payWallStateListenerParameters);
    }

    /**
     * Workflow-query events use QueryCommerceNGLWorkflow when userInitiated is set and
     * QueryNGLUserProfile otherwise; the same call type goes into the parameters and the
     * notification.
     */
    private void notifyPayWallStateListenerForQueryWorkFlow(boolean userInitiated,
                                                            AdobePayWallStateListener.PayWallStateProgress progress,
                                                            String app_id,
                                                            JSONObject workFlowResult,
                                                            JSONObject appStoreParams,
                                                            boolean cacheUninitialized,
                                                            AdobeNGLProfileResult result,
                                                            String storeName,
                                                            AdobeCSDKException e) {
        long time = System.currentTimeMillis();
        AdobePayWallStateListener.PayWallState callType = userInitiated
                ? AdobePayWallStateListener.PayWallState.QueryCommerceNGLWorkflow
                : AdobePayWallStateListener.PayWallState.QueryNGLUserProfile;
        AdobePayWallStateListener.PayWallStateParameters payWallStateParameterBuilder = AdobePayWallStateListener.PayWallStateParametersBuilder.build(
                AdobePayWallStateListener.DataSource.NGL,
                callType,
                storeName,
                time);
        AdobePayWallStateListener.PayWallStateParameters payWallStateListenerParameters = payWallStateParameterBuilder;
        switch (progress) {
            case onStart:
                // onStart always gets the workflow-query details, including null workflow or
                // receipt params as given.
                payWallStateListenerParameters = payWallStateParameterBuilder.forNGLQueryWorkflow(app_id, workFlowResult, appStoreParams, cacheUninitialized);
                break;
            case onError:
                // Error details need a non-null exception; without one the base parameters are
                // sent.
                if (e != null )
                    payWallStateListenerParameters = payWallStateParameterBuilder.forNGLQueryWorkflowError(app_id, workFlowResult, appStoreParams, cacheUninitialized, e);
                break;
            case onSuccess:
                // onSuccess uses the same done parameters as the workflow-report variant, with the
                // caller's cache flag.
                payWallStateListenerParameters = payWallStateParameterBuilder.forNGLQueryDone(app_id, result, appStoreParams, cacheUninitialized);
                break;
            default:
                break;
        }
        AdobePayWallHelper.getInstance().notifyPayWallStateListenerApiNotForClientApp(AdobePayWallStateListener.DataSource.NGL,
                callType,
                progress,
                payWallStateListenerParameters);
    }

    /**
     * Banner-triggered queries get the banner workflow response with status Unavailable; all
     * others get the temporary licence with status Available. If the test case throws
     * JSONException, no callback runs.
     */
    private void mockCallbackResultsForAutomation(boolean userInitiated, IAdobeGenericCompletionCallback<AdobeNGLProfileResult> successBlock) {
        try {
            if (userInitiated) {
                successBlock.onCompletion(new AdobeNGLProfileResult(ProfileStatus.AdobeNextGenerationProfileStatusUnavailable,
                        AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getBannerWorkFlowResponse()));
            } else {
                successBlock.onCompletion(new AdobeNGLProfileResult(ProfileStatus.AdobeNextGenerationProfileStatusAvailable,
                        AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getNGLTemporaryLicence()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
