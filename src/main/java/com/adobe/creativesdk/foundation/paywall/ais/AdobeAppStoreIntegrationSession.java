/*
 * Wraps the AIS cloud service behind one shared session that fetches a product catalog for an app
 * and store, and posts a store purchase receipt to be claimed. Each public call first reports
 * onStart to the paywall state listener. When automation testing is on, it returns canned data at
 * once. Otherwise it fails fast if the device is offline or no service is configured, builds a
 * JSON request against the service base URL, and hands it to getResponseFor. The completion
 * handler then reports onSuccess or onError to the listener and forwards the result to the
 * caller's callbacks. The endpoint is resolved when the session is first created and again each
 * time setUpService runs.
 */
package com.adobe.creativesdk.foundation.paywall.ais;

import android.os.Build;
import android.os.Handler;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudEndpoint;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceSession;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachabilityUtil;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISErrorCode;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISException;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener;
import com.google.gson.JsonParseException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.Charsets;
import org.json.JSONException;
import org.json.JSONObject;

import static com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener.DataSource.AIS;
import static com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener.PayWallState.ClaimPurchase;
import static com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener.PayWallState.ProductPriceDetails;
import static com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener.PayWallStateProgress.onError;
import static com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener.PayWallStateProgress.onStart;
import static com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener.PayWallStateProgress.onSuccess;

/**
 * Private construction plus getSharedSession makes every caller share one session, so the endpoint
 * and the forceFailClaim flag are process-wide state.
 */
public class AdobeAppStoreIntegrationSession extends AdobeCloudServiceSession {

    /**
     * Created lazily on the first getSharedSession call and never replaced afterwards; endpoint
     * changes go through refreshEndpoint instead.
     */
    private static AdobeAppStoreIntegrationSession sharedSession;

    private static final String TAG = AdobeAppStoreIntegrationSession.class.getSimpleName();

    /**
     * When true, claimReceipt reports an ErrorFromAISServer failure instead of sending the
     * request; it stays set until cleared.
     */
    private boolean forceFailClaim = false;

    private AdobeAppStoreIntegrationSession(AdobeCloudEndpoint endPoint){
        super(endPoint);
    }

    /**
     * The first call resolves the endpoint and creates the session, and later calls return that
     * same instance without re-resolving; use setUpService to pick up a new environment.
     */
    public static AdobeAppStoreIntegrationSession getSharedSession(){
        if (sharedSession == null) {
            AdobeCloudEndpoint endPoint = getServiceEndpoint();
            sharedSession = new AdobeAppStoreIntegrationSession(endPoint);
        }
        return sharedSession;
    }

    /**
     * Returns an endpoint configured for current development or production environment.
     */
    private static AdobeCloudEndpoint getServiceEndpoint(){
        // The production base comes first, then the same stage base for the next two environment
        // slots, with null for the remaining slots, all tagged with the AIS service type.
        return getServiceEndpoint(null, "https://ais.adobe.io", "https://ais-stage.adobe.io" , "https://ais-stage.adobe.io", null, null, AdobeCloudServiceType.AdobeCloudServiceTypeAIS);
    }

    /**
     * Re-resolves the endpoint and applies it to this existing session, so a switch of environment
     * takes effect without a new instance.
     */
    private void refreshEndpoint() {
        AdobeCloudEndpoint endPoint = getServiceEndpoint();
        this.configureEndpoint(endPoint);
    }

    @Override
    public void setUpService() {
        refreshEndpoint();
    }

    /**
     * Debug function - forces AIS claim failure
     */
    public void setForceFailClaim(boolean forceFailClaim){
        this.forceFailClaim = forceFailClaim;
    }

    /**
     * Joins a path onto a base URL with exactly one slash between them. It strips one leading
     * slash from the path and one trailing slash from the base. For example, base "x/" and path
     * "/ais/v3/claim" become "x" and "ais/v3/claim", giving "x/ais/v3/claim". A base without a
     * trailing slash is left as it is.
     */
    private static String getRelativeTo(String relativePath, String baseURL) {
        String sanitizedRelativePath = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;

        String newBaseURL = baseURL;
        // lastIndexOf('/') is the final character here, so the substring drops just that one
        // slash.
        if (newBaseURL.endsWith("/")) {
            newBaseURL = newBaseURL.substring(0, newBaseURL.lastIndexOf('/'));
        }
        newBaseURL += "/" + sanitizedRelativePath;

        return newBaseURL;
    }


    /**
     * Returns a handle for the pending GET, or null when the call finished without a network
     * request. Those null cases are automation data, an offline device or missing service, and a
     * malformed URL. Results reach successBlock or errorBlock, mostly through
     * handlerForCancellation.
     */
    public AdobeNetworkHttpTaskHandle getProductCatalogs(final String appBundleId,
                                                         final String appStoreName,
                                                         final String payWallOfferGroupId,
                                                         final IAdobeGenericCompletionCallback<AISProductCatalogResponse> successBlock,
                                                         final IAdobeGenericErrorCallback<AdobeCSDKException> errorBlock,
                                                         Handler handlerForCancellation) {

        // onStart is sent before every early return, so listeners see a start event even when the
        // call ends at once.
        notifyPayWallStateListenerForProductDetails(onStart, appBundleId, null, null, null, appStoreName);

        //If PayWall Automation testing is in progress use the automation test case data
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            // Automation mode parses the test case's stored product JSON and calls successBlock
            // synchronously on the caller's thread. No onSuccess event is sent, and no handler
            // post is made.
            AISProductCatalogResponse aisProductCatalogResponse = AISProductCatalogResponse.parseJSON(AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getAISProductDetails());
            successBlock.onCompletion(aisProductCatalogResponse);
            return null;
        }

        // Both conditions are needed: getService() is dereferenced below to build the URL. The
        // exception text records which check failed.
        if (!(AdobeNetworkReachabilityUtil.isOnline() && this.getService() != null)) {
            AISException aisException = new AISException(AISErrorCode.NetworkOffline, "getProductCatalogs : network online = " + AdobeNetworkReachabilityUtil.isOnline() + " service null = " + (this.getService() == null), null);
            notifyPayWallStateListenerForProductDetails(onError, appBundleId, null, aisException, null, appStoreName);
            postResponseToErrorBlock(aisException, errorBlock, handlerForCancellation);
            return null;
        }

        URL url = null;
        try {
            // The base URL comes from the service at call time, so a refreshed endpoint is used by
            // the next request.
            url = new URL(getRelativeTo("/ais/v3/products", this.getService().baseURL().toString()));
        } catch (MalformedURLException e) {
            AdobeLogger.log(Level.DEBUG, TAG, null, e);
            return null;
        }

        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        request.setUrl(url);
        request.setRequestProperty("Content-Type", "application/json");
        request.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET);

        // app_id and store_name are always sent, even when null. offer_group_id is added only when
        // a group id was passed.
        HashMap<String, String> queryParams = new HashMap<String,String>();
        queryParams.put("app_id", appBundleId);
        queryParams.put("store_name", appStoreName);
        if (null != payWallOfferGroupId) {
            queryParams.put("offer_group_id", payWallOfferGroupId);
        }
        request.setQueryParams(queryParams);

        IAdobeNetworkCompletionHandler completionHandler = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall AIS products " + response.getRequestId() + " END Time : " + (System.currentTimeMillis()));

                final int status = response.getStatusCode();
                // Only status 200 is treated as a catalog. Other statuses passed to onSuccess
                // produce no callback and no listener event.
                if(status == 200) {

                    AISProductCatalogResponse aisProductCatalogResponse = null;
                    try {
                        // A JsonParseException from parsing becomes a ResponseJSONParsingFailed
                        // error, and the handler returns before any success is reported.
                        aisProductCatalogResponse = AISProductCatalogResponse.parseJSON(response.getDataString());
                    }
                    catch (JsonParseException e){
                        AISException aisException = new AISException(AISErrorCode.ResponseJSONParsingFailed, "getProductCatalogs : parsing of response failed", null);
                        notifyPayWallStateListenerForProductDetails(onError, appBundleId, null, aisException, response, appStoreName);
                        errorBlock.onError(aisException);
                        return;
                    }

                    notifyPayWallStateListenerForProductDetails(onSuccess, appBundleId, aisProductCatalogResponse, null, response, appStoreName);
                    // Parsing and listener notification happen first, then the parsed catalog is
                    // posted through the cancellation handler.
                    postResponseToSuccessBlock(aisProductCatalogResponse, successBlock, handlerForCancellation);
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall AIS products END Time : " + (System.currentTimeMillis()) + "\n" + error.getDescription());
                // Wraps the network exception and keeps its description, and passes
                // error.getResponse() to the listener so server details can be reported.
                AISException aisException = new AISException(error, new StringBuilder().append("getProductCatalogs : network exception = ").append(error.getDescription()));
                notifyPayWallStateListenerForProductDetails(onError, appBundleId, null, aisException, error.getResponse(), appStoreName);
                postResponseToErrorBlock(aisException, errorBlock, handlerForCancellation);
            }
        };

        AdobeLogger.log(Level.DEBUG, TAG, "PayWall AIS products START Time : " + (System.currentTimeMillis()));

        // A null path selects a plain data request in getResponseFor, not a download or upload.
        AdobeNetworkHttpTaskHandle taskHandle = getResponseFor(request, null, completionHandler, handlerForCancellation);
        return taskHandle;
    }

    /**
     * Calls the AIS claim API - /ais/v3/claim
     */
    public AdobeNetworkHttpTaskHandle claimReceipt(final PurchaseInfo purchaseInfo,
                                                   String appBundleId,
                                                   final String appStoreName,
                                                   final boolean isRestore,
                                                   final IAdobeGenericCompletionCallback<String> successBlock,
                                                   final IAdobeGenericErrorCallback<AdobeCSDKException> errorBlock,
                                                   Handler handlerForCancellation) {


        // The casts on the null arguments pick this exact overload's parameter types; the start
        // event carries the purchase and the restore flag.
        notifyPayWallStateListenerForClaimPurchase(onStart, appBundleId, purchaseInfo, isRestore, (AISException) null, (AdobeNetworkHttpResponse) null, appStoreName);

        //If PayWall Automation testing is in progress use the automation test case data
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            // Automation mode hands back the test case's purchase token synchronously and sends no
            // claim request.
            successBlock.onCompletion(AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getPurchaseToken());
            return null;
        }

        if (!(AdobeNetworkReachabilityUtil.isOnline() && this.getService() != null)) {
            AISException aisException = new AISException(AISErrorCode.NetworkOffline, "claimReceipt : network online = " + AdobeNetworkReachabilityUtil.isOnline() + " service null = " + (this.getService() == null), null);
            notifyPayWallStateListenerForClaimPurchase(onError, appBundleId, purchaseInfo, isRestore, aisException, null, appStoreName);
            postResponseToErrorBlock(aisException, errorBlock, handlerForCancellation);
            return null;
        }

        // Checked after the offline test, so an offline device reports NetworkOffline even when
        // forced failure is on. The error is delivered straight to errorBlock, not through the
        // handler.
        if (forceFailClaim) {
            AISException aisException = new AISException(AISErrorCode.ErrorFromAISServer, "claimReceipt : failing on developer request", null);
            notifyPayWallStateListenerForClaimPurchase(onError, appBundleId, purchaseInfo, isRestore, aisException, null, appStoreName);
            errorBlock.onError(aisException);
            return null;
        }

        URL url = null;
        try {
            url = new URL(getRelativeTo("/ais/v3/claim", this.getService().baseURL().toString()));

        } catch (MalformedURLException e) {
            AdobeLogger.log(Level.DEBUG, TAG, null, e);
            return null;
        }

        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();

        // Device and version headers are set before the URL and content type. They are separate
        // request properties, so this order does not change the request.
        addAdditionalHeaders(request);

        request.setUrl(url);
        request.setRequestProperty("Content-Type", "application/json");
        request.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPOST);

        try {
            // A JSONException while building the body, for example from an unparsable original
            // receipt JSON, ends the claim with RequestJSONCreationFailed before any network call.
            byte[] body = createClaimReceiptBody( purchaseInfo,
                                                  appBundleId,
                                                  appStoreName,
                                                  isRestore);
            request.setBody(body);
        } catch (JSONException e) {
            AISException aisException = new AISException(AISErrorCode.RequestJSONCreationFailed, "createClaimReceiptBody : request body creation failed", null);
            notifyPayWallStateListenerForClaimPurchase(onError, appBundleId, purchaseInfo, isRestore, aisException, null, appStoreName);
            errorBlock.onError(aisException);
            e.printStackTrace();
            return null;
        }

        IAdobeNetworkCompletionHandler completionHandler = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall AIS claim " + response.getRequestId() + " END Time : " + (System.currentTimeMillis()));

                final int status = response.getStatusCode();
                // Both 200 and 202 count as a successful claim. The caller receives the token
                // taken from purchaseInfo, not anything from the response body.
                if(status == 200 || status == 202) {
                    notifyPayWallStateListenerForClaimPurchase(onSuccess, appBundleId, purchaseInfo, isRestore, (AISException) null, response, appStoreName);
                    successBlock.onCompletion(purchaseInfo.getPurchaseToken());
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall AIS claim END Time : " + (System.currentTimeMillis()) + "\n" + error.getDescription());
                // The network failure is wrapped in an AISException, reported to the listener with
                // the server response, then posted to errorBlock through the handler.
                AISException aisException = new AISException(error, new StringBuilder().append("claimReceipt : network error = ").append(error.getDescription()));
                notifyPayWallStateListenerForClaimPurchase(onError, appBundleId, purchaseInfo, isRestore, aisException, error.getResponse(), appStoreName);
                postResponseToErrorBlock(aisException, errorBlock, handlerForCancellation);
            }
        };

        AdobeLogger.log(Level.DEBUG, TAG, "PayWall AIS claim START Time : " + (System.currentTimeMillis()));
        AdobeNetworkHttpTaskHandle taskHandle = getResponseFor(request, null, completionHandler, handlerForCancellation);
        return taskHandle;
    }

    /**
     * Adds client metadata headers to the claim request. app-version falls back from the product
     * version to the application version, then to "0", so the header is never null. For example,
     * if both lookups return null, the header is "0".
     */
    private void addAdditionalHeaders(AdobeNetworkHttpRequest request) {
        request.setRequestProperty("os-name", "ANDROID");
        request.setRequestProperty("os-version", Build.VERSION.RELEASE);
        String appVersion = Util.getProductVersion();
        if (appVersion == null) {
            appVersion = AdobeCSDKFoundation.getApplicationVersion();
        }
        if (appVersion == null) {
            appVersion = "0";
        }
        request.setRequestProperty("app-version", appVersion);
        request.setRequestProperty("device-type", Util.getDeviceType());
        request.setRequestProperty("device-model", Util.getDeviceName());
        request.setRequestProperty("csdk-version", AdobeCSDKFoundation.getVersion());
    }

    /**
     * Builds the UTF-8 JSON claim body: app, product and store ids, the receipt and signature, the
     * restore flag, and nested price_info with regular and introductory pricing.
     */
    private byte[] createClaimReceiptBody(PurchaseInfo purchaseInfo, String bundleId, String appStoreName, boolean isRestore) throws JSONException {

        JSONObject requestBodyJSON = new JSONObject();
        requestBodyJSON.put("app_id", bundleId);
        requestBodyJSON.put("product_id", purchaseInfo.getProductId());
        requestBodyJSON.put("store_name", appStoreName);

        // The original purchase JSON is parsed so a field can be added. Malformed JSON throws
        // JSONException here, which the caller turns into a claim error.
        JSONObject receiptJSON = new JSONObject(purchaseInfo.getPurchaseOriginalJson());
        // has() is checked first, so equals runs only when mVerifyUrl is missing. In that case
        // appStoreName must be non-null. An existing mVerifyUrl is never overwritten.
        if (!receiptJSON.has("mVerifyUrl") && appStoreName.equals("SAMSUNG"))
            receiptJSON.put("mVerifyUrl", "https://iap.samsungapps.com/iap/getPurchaseReceipt.as?protocolVersion=5.0");

        // The receipt is sent as a serialized JSON string field, not as a nested object, so any
        // added mVerifyUrl is part of that string.
        requestBodyJSON.put("receipt", receiptJSON.toString());
        requestBodyJSON.put("signature", purchaseInfo.getSignature());

        requestBodyJSON.put("is_restore", isRestore);

        JSONObject priceInfo = new JSONObject();
        priceInfo.put("amount", purchaseInfo.getRegularPrice());
        priceInfo.put("currency_code", purchaseInfo.getPriceCurrency());

        // The introductory price reuses the regular price currency and is always included,
        // whatever values purchaseInfo returns for it.
        JSONObject introPriceJSON = new JSONObject();
        introPriceJSON.put("amount", purchaseInfo.getIntroductoryPrice());
        introPriceJSON.put("currency_code", purchaseInfo.getPriceCurrency());
        introPriceJSON.put("num_intro_cycles", purchaseInfo.getIntroductoryPriceCycles());
        introPriceJSON.put("intro_period", purchaseInfo.getIntroductoryPricePeriod());
        priceInfo.put("intro_price", introPriceJSON);

        requestBodyJSON.put("price_info", priceInfo);

        return requestBodyJSON.toString().getBytes(Charsets.UTF_8);
    }

    /**
     * A null path sends an in-memory data request. With a path, GET downloads into that path and
     * any other method uploads from it, all at NORMAL priority. Both callers in this class pass
     * null.
     */
    protected AdobeNetworkHttpTaskHandle getResponseFor(AdobeNetworkHttpRequest req, String path, IAdobeNetworkCompletionHandler completionHandler, Handler handlerForCancellation) {
        if(path == null) {
            return this.getService().getResponseForDataRequest(req, AdobeNetworkRequestPriority.NORMAL, completionHandler, handlerForCancellation);
        } else {
            return req.getRequestMethod() == AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET?this.getService().getResponseForDownloadRequest(req, path, AdobeNetworkRequestPriority.NORMAL, completionHandler, handlerForCancellation):this.getService().getResponseForUploadRequest(req, path, AdobeNetworkRequestPriority.NORMAL, completionHandler, handlerForCancellation);
        }
    }

    /**
     * Builds listener parameters for a claim event and always notifies the helper, whatever the
     * progress value.
     */
    private void notifyPayWallStateListenerForClaimPurchase(   final AdobePayWallStateListener.PayWallStateProgress progress,
                                                               final String appBundleId,
                                                               final PurchaseInfo purchaseInfo,
                                                               final boolean isRestore,
                                                               final AISException exception,
                                                               final AdobeNetworkHttpResponse response,
                                                               final String appStoreName) {
        // The timestamp is taken when the event is reported, not when the request started, so each
        // progress event carries its own time.
        long startTime = System.currentTimeMillis();

        AdobePayWallStateListener.PayWallStateParameters payWallStateParameters = AdobePayWallStateListener.PayWallStateParametersBuilder.build(AIS,
                                                                                                                                                ClaimPurchase,
                                                                                                                                                appStoreName,
                                                                                                                                                startTime);
        switch (progress) {
            case onStart:
                payWallStateParameters = payWallStateParameters.forAISClaimPurchase(appBundleId, purchaseInfo, isRestore);
                break;
            case onSuccess:
                // Without a response, onSuccess keeps the base parameters from build and skips the
                // claim details. The same holds for onError without an exception.
                if (null != response) {
                    payWallStateParameters = payWallStateParameters.forAISClaimPurchaseDone(appBundleId, purchaseInfo, isRestore, response);
                }
                break;
            case onError:
                if (null != exception) {
                    payWallStateParameters = payWallStateParameters.forAISClaimPurchaseError(appBundleId, purchaseInfo, isRestore, exception);
                }
                break;
        }

        //Notify the PayWall state listener
        AdobePayWallHelper.getInstance().notifyPayWallStateListenerApiNotForClientApp(AIS, ClaimPurchase, progress, payWallStateParameters);
    }

    /**
     * Same pattern as the claim notifier, for product price details. The offer group id is read
     * from AdobeCSDKFoundation, not taken from the getProductCatalogs argument.
     */
    private void notifyPayWallStateListenerForProductDetails(   final AdobePayWallStateListener.PayWallStateProgress progress,
                                                                final String appBundleId,
                                                                final AISProductCatalogResponse aisProductCatalogResponse,
                                                                final AISException exception,
                                                                final AdobeNetworkHttpResponse response,
                                                                final String appStoreName) {
        long startTime = System.currentTimeMillis();
        String payWallGroupOfferID = AdobeCSDKFoundation.getPayWallOfferGroupId();

        AdobePayWallStateListener.PayWallStateParameters payWallStateParameters = AdobePayWallStateListener.PayWallStateParametersBuilder.build(AIS,
                                                                                                                                                ProductPriceDetails,
                                                                                                                                                appStoreName,
                                                                                                                                                startTime);
        switch (progress) {
            case onStart:
                payWallStateParameters = payWallStateParameters.forAISProductPriceDetails(appBundleId, payWallGroupOfferID);
                break;
            case onSuccess:
                // Both the parsed catalog and the HTTP response are required for the detailed
                // success parameters. Otherwise the base parameters are sent.
                if (null != aisProductCatalogResponse && null != response) {
                    payWallStateParameters = payWallStateParameters.forAISProductPriceDetailsDone(appBundleId, payWallGroupOfferID, aisProductCatalogResponse, response);
                }
                break;
            case onError:
                if (null != exception) {
                    payWallStateParameters = payWallStateParameters.forAISProductPriceDetailsError(appBundleId, payWallGroupOfferID, exception);
                }
                break;
        }

        //Notify the PayWall state listener
        AdobePayWallHelper.getInstance().notifyPayWallStateListenerApiNotForClientApp(AIS, ProductPriceDetails, progress, payWallStateParameters);
    }
}
