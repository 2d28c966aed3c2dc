/*
 * Carries progress reports for pay wall operations to a listener: each step of a product price
 * lookup, purchase claim, app store purchase or plan change, or NGL workflow/profile query is
 * reported as a start, success, error or cancel callback. Each callback carries the source, the
 * state and a PayWallStateParameters object. Callers create that object through
 * PayWallStateParametersBuilder.build and then call the one for* method that fits the state and
 * outcome. Each Done, Error or Cancelled variant first calls its base method to fill the shared
 * inputs, then adds a result, response, request id or exception. Every for* method returns the
 * same mutable instance for chaining. toString turns whatever has been filled in into a single
 * JSON-like line for logging.
 */
package com.adobe.creativesdk.foundation.paywall.listeners;

import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.ProductPriceDetails;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISException;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreException;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public interface AdobePayWallStateListener {

    /**
     * Receives the parameters of a failed step; the matching exception getter on the parameters
     * (AIS, app store or NGL) is the one the Error-variant for* method filled in.
     */
    void onError(DataSource source, PayWallState state, PayWallStateParameters parameters);

    void onSuccess(DataSource source, PayWallState state, PayWallStateParameters parameters);

    void onStart(DataSource source, PayWallState state, PayWallStateParameters parameters);

    void onCancelled(DataSource source, PayWallState state, PayWallStateParameters parameters);

    /**
     * Identifies which backend a reported step talked to; the trailing comments on PayWallState
     * show which states belong to which source.
     */
    enum DataSource {
        AIS,
        APP_STORE,
        NGL
    }

    /**
     * Names the operation being reported; each value pairs with a group of for* methods below (for
     * example AppStoreChangePlan with the forAppStoreChangePlan* family).
     */
    enum PayWallState {
        ProductPriceDetails, //ais
        ClaimPurchase, //ais
        AppStoreNewPurchase, //purchase new item
        AppStoreChangePlan, //change plan
        QueryCommerceNGLWorkflow, //ngl
        ReportCommerceNGLWorkflowResult, //ngl
        QueryNGLUserProfile //ngl
    }

    /**
     * Mirrors the four listener callbacks one to one; nothing in this file reads it.
     */
    enum PayWallStateProgress {
        onStart,
        onSuccess,
        onError,
        onCancelled
    }

    class PayWallStateParametersBuilder {
        /**
         * AppStoreName.valueOf needs the exact constant name: any other string throws
         * IllegalArgumentException and null throws NullPointerException, so a bad name fails here
         * rather than when the listener is called.
         */
        public static PayWallStateParameters build(DataSource source, PayWallState state, String appStoreName, long currentTimeInMillis) {
            return new PayWallStateParameters(source, state, PayWallController.AppStoreName.valueOf(appStoreName), currentTimeInMillis);
        }
    }

    /**
     * Only dataSource and payWallState are fixed at construction; every other field stays null,
     * false or 0 until a for* method sets it. Later for* calls on the same instance overwrite
     * fields, so reuse one instance only for one reported step.
     */
    class PayWallStateParameters {

        private final DataSource dataSource;
        private final PayWallState payWallState;

        //AppStoreName used
        private PayWallController.AppStoreName appStoreName;

        //app id used for AIS calls
        private String aisAppId;

        /**
         * App id for NGL calls, set by the NGL for* methods only.
         */
        private String nglAppId;

        //current time in millis
        private long currentTimeInMillis;

        //product id which is being upgraded
        private String previousProductId;

        //product id that will be purchased
        private String productIdToBePurchased;

        //offer group used for the AIS product price call
        private String offerGroupId;

        //purchase info
        private PurchaseInfo purchaseInfo;
        /**
         * Price details of the product being bought or switched to, paired with
         * productIdToBePurchased.
         */
        private ProductPriceDetails productPriceDetailsToBePurchased;
        //for purchase-restore
        private boolean isRestore;


        //workflow to be start used in NGL call
        private JSONObject workflowToBeStartedJSON;

        //appstoreParameters used
        private JSONObject appStoreParams;

        //true if profile fetched was from network
        //instead of going into cache
        private boolean nglProfileFetchFromNetwork;


        //workflow
        private Workflow workflow;
        //user entitlement fetched from NGL
        private AdobeNGLProfileResult userEntitlement;

        //response and requestId
        private AdobeNetworkHttpResponse response;
        /**
         * Derived from response by the setResponseAndRequestIdFrom overloads, or read from the
         * profile JSON in forNGLQueryDone, never passed in directly.
         */
        private String requestId;

        //product catalog returned from AIS
        private AISProductCatalogResponse productCatalog;


        //Exceptions

        private AISException aisException;
        /**
         * Only filled by the app store Error variants, which build it from an integer result code
         * instead of receiving an exception.
         */
        private AppStoreException appStoreException;
        /**
         * Always an NGL exception: the NGL Error variants wrap any other AdobeCSDKException before
         * storing it here.
         */
        private AdobeNextGenerationLicensingException nglException;


        /**
         * Package-private, so code outside this package gets instances through
         * PayWallStateParametersBuilder.build, which resolves appStoreName from a string.
         */
        PayWallStateParameters(DataSource dataSource,
                               PayWallState payWallState, PayWallController.AppStoreName appStoreName
                , long currentTimeInMillis) {
            this.dataSource = dataSource;
            this.payWallState = payWallState;
            this.currentTimeInMillis = currentTimeInMillis;
            this.appStoreName = appStoreName;
        }

        /**
         * Base setter for the ProductPriceDetails state; the Done and Error variants call it first
         * so the inputs are present in every outcome.
         */
        public PayWallStateParameters forAISProductPriceDetails(String aisAppId, String offerGroupId) {
            this.aisAppId = aisAppId;
            this.offerGroupId = offerGroupId;
            return this;
        }

        /**
         * The response must not be null, because the response overload of
         * setResponseAndRequestIdFrom calls getRequestId on it.
         */
        public PayWallStateParameters forAISProductPriceDetailsDone(String aisAppId, String offerGroupId
                , AISProductCatalogResponse productCatalog, AdobeNetworkHttpResponse response) {
            forAISProductPriceDetails(aisAppId, offerGroupId);
            this.productCatalog = productCatalog;
            setResponseAndRequestIdFrom(response);
            return this;
        }

        /**
         * Takes the response from the exception; if the exception carries none, both response and
         * requestId end up null.
         */
        public PayWallStateParameters forAISProductPriceDetailsError(String aisAppId, String offerGroupId
                , AISException aisException) {
            forAISProductPriceDetails(aisAppId, offerGroupId);
            this.aisException = aisException;
            setResponseAndRequestIdFrom(aisException);
            return this;
        }

        /**
         * isRestore marks a claim made while restoring an earlier purchase rather than after a new
         * one; toString always prints it.
         */
        public PayWallStateParameters forAISClaimPurchase(String aisAppId, PurchaseInfo purchaseInfo, boolean isRestore) {
            this.aisAppId = aisAppId;
            this.purchaseInfo = purchaseInfo;
            this.isRestore = isRestore;
            return this;
        }

        /**
         * Same null rule for response as forAISProductPriceDetailsDone.
         */
        public PayWallStateParameters forAISClaimPurchaseDone(String aisAppId, PurchaseInfo purchaseInfo
                , boolean isRestore, AdobeNetworkHttpResponse response) {
            forAISClaimPurchase(aisAppId, purchaseInfo, isRestore);
            setResponseAndRequestIdFrom(response);
            return this;
        }

        public PayWallStateParameters forAISClaimPurchaseError(String aisAppId, PurchaseInfo purchaseInfo
                , boolean isRestore, AISException aisException) {
            forAISClaimPurchase(aisAppId, purchaseInfo, isRestore);
            this.aisException = aisException;
            setResponseAndRequestIdFrom(aisException);
            return this;
        }

        /**
         * Base setter shared by the new-purchase Done, Cancelled and Error variants.
         */
        public PayWallStateParameters forAppStoreNewPurchase(String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased) {
            this.productIdToBePurchased = productIdToBePurchased;
            this.productPriceDetailsToBePurchased = productPriceDetailsToBePurchased;
            return this;
        }

        /**
         * purchaseInfo is the app store's result for the completed purchase.
         */
        public PayWallStateParameters forAppStoreNewPurchaseDone(String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased, PurchaseInfo purchaseInfo) {
            forAppStoreNewPurchase(productIdToBePurchased, productPriceDetailsToBePurchased);
            this.purchaseInfo = purchaseInfo;
            return this;
        }

        /**
         * Adds nothing beyond the base fields; the cancel itself is signalled by the listener
         * callback, not by the parameters.
         */
        public PayWallStateParameters forAppStoreNewPurchaseCancelled(String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased) {
            forAppStoreNewPurchase(productIdToBePurchased, productPriceDetailsToBePurchased);
            return this;
        }

        /**
         * resultCode is turned into an AppStoreException by buildAppStoreException; no response or
         * requestId is set on this path.
         */
        public PayWallStateParameters forAppStoreNewPurchaseError(String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased, int resultCode) {
            forAppStoreNewPurchase(productIdToBePurchased, productPriceDetailsToBePurchased);
            appStoreException = buildAppStoreException(resultCode);
            return this;
        }

        /**
         * previousProductId is the product being replaced; the other two fields match
         * forAppStoreNewPurchase.
         */
        public PayWallStateParameters forAppStoreChangePlan(String previousProductId
                , String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased) {
            this.previousProductId = previousProductId;
            this.productIdToBePurchased = productIdToBePurchased;
            this.productPriceDetailsToBePurchased = productPriceDetailsToBePurchased;
            return this;
        }

        public PayWallStateParameters forAppStoreChangePlanDone(String previousProductId
                , String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased, PurchaseInfo purchaseInfo) {
            forAppStoreChangePlan(previousProductId, productIdToBePurchased
                    , productPriceDetailsToBePurchased);
            this.purchaseInfo = purchaseInfo;
            return this;
        }

        public PayWallStateParameters forAppStoreChangePlanCancelled(String previousProductId
                , String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased) {
            forAppStoreChangePlan(previousProductId, productIdToBePurchased
                    , productPriceDetailsToBePurchased);
            return this;
        }

        /**
         * Same result-code mapping as forAppStoreNewPurchaseError.
         */
        public PayWallStateParameters forAppStoreChangePlanError(String previousProductId
                , String productIdToBePurchased
                , ProductPriceDetails productPriceDetailsToBePurchased, int resultCode) {
            forAppStoreChangePlan(previousProductId, productIdToBePurchased
                    , productPriceDetailsToBePurchased);
            appStoreException = buildAppStoreException(resultCode);
            return this;
        }

        /**
         * Base setter for NGL queries; the entitlement and done variants route through it, so
         * nglAppId, appStoreParams and nglProfileFetchFromNetwork are set on every NGL path.
         */
        public PayWallStateParameters forNGLQueryWorkflow(String nglAppId, JSONObject workflowToBeStartedJSON
                , JSONObject appStoreParams
                , boolean nglProfileFetchFromNetwork) {
            this.nglAppId = nglAppId;
            this.workflowToBeStartedJSON = workflowToBeStartedJSON;
            this.appStoreParams = appStoreParams;
            this.nglProfileFetchFromNetwork = nglProfileFetchFromNetwork;
            return this;
        }

        /**
         * exception must not be null: a null fails the instanceof check and then getDescription is
         * called on it. A non-NGL exception is wrapped as UnknownError with its description, and
         * its response is copied so the request id can still be read.
         */
        public PayWallStateParameters forNGLQueryWorkflowError(String nglAppId
                , JSONObject workflowToBeStartedJSON, JSONObject appStoreParams
                , boolean nglProfileFetchFromNetwork, AdobeCSDKException exception) {
            forNGLQueryWorkflow(nglAppId, workflowToBeStartedJSON, appStoreParams
                    , nglProfileFetchFromNetwork);

            if (exception instanceof AdobeNextGenerationLicensingException) {
                nglException = (AdobeNextGenerationLicensingException) exception;
            } else {
                nglException = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.UnknownError, exception.getDescription());
                if (exception.getResponse() != null)
                    nglException.setResponse(exception.getResponse());
            }
            // Unlike the response overload, this clears requestId to null when the exception
            // carries no response.
            setResponseAndRequestIdFrom(nglException);
            return this;
        }

        /**
         * workflow must not be null, since its result JSON is read. It is stored before parsing,
         * so it is kept even when getWorkflowResultJSONObject throws. In that case an empty
         * JSONObject is used, so workflowToBeStartedJSON is never null on this path.
         */
        public PayWallStateParameters forNGLQueryEntitlement(String nglAppId, Workflow workflow
                , JSONObject appStoreParams
                , boolean nglProfileFetchFromNetwork) {
            try {
                this.workflow = workflow;
                forNGLQueryWorkflow(nglAppId, workflow.getWorkflowResultJSONObject()
                        , appStoreParams
                        , nglProfileFetchFromNetwork);
            } catch (JSONException parseJSONExp) {
                forNGLQueryWorkflow(nglAppId, new JSONObject(), appStoreParams
                        , nglProfileFetchFromNetwork);
            }
            return this;
        }

        /**
         * Fills the entitlement fields first, then applies the same exception wrapping as
         * forNGLQueryWorkflowError.
         */
        public PayWallStateParameters forNGLQueryEntitlementError(String nglAppId, Workflow workflow
                , JSONObject appStoreParams
                , boolean nglProfileFetchFromNetwork, AdobeCSDKException exception) {
            forNGLQueryEntitlement(nglAppId, workflow, appStoreParams, nglProfileFetchFromNetwork);
            if (exception instanceof AdobeNextGenerationLicensingException) {
                nglException = (AdobeNextGenerationLicensingException) exception;
            } else {
                nglException = new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.UnknownError, exception.getDescription());
                if (exception.getResponse() != null)
                    nglException.setResponse(exception.getResponse());
            }
            setResponseAndRequestIdFrom(nglException);
            return this;
        }

        /**
         * No network response exists for a profile result, so one is built: status 200, and a body
         * holding the profile JSON text encoded with the platform default charset. The response is
         * not touched again afterwards, so this synthetic one is what getResponse returns.
         */
        public PayWallStateParameters forNGLQueryDone(String nglAppId
                , AdobeNGLProfileResult userEntitlement
                , JSONObject appStoreParams
                , boolean nglProfileFetchFromNetwork) {

            this.userEntitlement = userEntitlement;

            //construct a fake response here
            this.response = new AdobeNetworkHttpResponse();
            this.response.setStatusCode(200);
            this.response.setData(ByteBuffer.wrap(userEntitlement.getProfileJSONObject().toString().getBytes()));
            // A profile JSON without an "x-request-id" key gives the request id "unknown", so
            // requestId is never null on this path.
            this.requestId = userEntitlement.getProfileJSONObject().optString("x-request-id", "unknown");

            Workflow workflow = userEntitlement.getWorkflow();
            // A profile without a workflow leaves workflow and workflowToBeStartedJSON null. With
            // a workflow, the forNGLQueryEntitlement path fills both, falling back to an empty
            // JSONObject on a parse error.
            if (workflow != null) {
                forNGLQueryEntitlement(nglAppId
                        , workflow, appStoreParams
                        , nglProfileFetchFromNetwork);
            } else {
                this.workflow = null;
                forNGLQueryWorkflow(nglAppId, null
                        , appStoreParams, nglProfileFetchFromNetwork);
            }
            return this;
        }

        public DataSource getDataSource() {
            return dataSource;
        }

        public PayWallState getPayWallState() {
            return payWallState;
        }

        public String getOfferGroupId() {
            return offerGroupId;
        }

        public String getPreviousProductId() {
            return previousProductId;
        }

        public String getProductIdToBePurchased() {
            return productIdToBePurchased;
        }

        public String getAisAppId() {
            return aisAppId;
        }

        public PayWallController.AppStoreName getAppStoreName() {
            return appStoreName;
        }

        public long getCurrentTimeInMillis() {
            return currentTimeInMillis;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public ProductPriceDetails getProductPriceDetailsToBePurchased() {
            return productPriceDetailsToBePurchased;
        }

        public boolean isRestore() {
            return isRestore;
        }

        public String getNglAppId() {
            return nglAppId;
        }

        public JSONObject getWorkflowToBeStartedJSON() {
            return workflowToBeStartedJSON;
        }

        public JSONObject getAppStoreParams() {
            return appStoreParams;
        }

        public boolean isNglProfileFetchFromNetwork() {
            return nglProfileFetchFromNetwork;
        }

        public Workflow getWorkflow() {
            return workflow;
        }

        public AdobeNGLProfileResult getUserEntitlement() {
            return userEntitlement;
        }

        public AdobeNetworkHttpResponse getResponse() {
            return response;
        }

        public String getRequestId() {
            return requestId;
        }

        public AISProductCatalogResponse getProductCatalog() {
            return productCatalog;
        }

        public AISException getAisException() {
            return aisException;
        }

        public AppStoreException getAppStoreException() {
            return appStoreException;
        }

        public AdobeNextGenerationLicensingException getNglException() {
            return nglException;
        }

        /**
         * Optional fields are written only when non-null. source, state, appStoreName,
         * currentTimeInMillis, isRestore and nglProfileFetchFromNetwork are always written.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{ \"source\" : ").append(dataSource)
                    .append(", \"state\" : ").append(payWallState)
                    .append(", ");

            // Each exception entry is written as its error-code name, a space, then its
            // description; getDescription must not return null here, because concat is called on
            // it.
            builder.append(appStoreException != null ? "\"appStoreException\" : \"".concat(appStoreException.getErrorCode().name())
                    + " " + appStoreException.getDescription().concat("\", ") : "");
            builder.append(aisException != null ? "\"aisException\" : \"".concat(aisException.getErrorCode().name())
                    + " " + aisException.getDescription().concat("\", ") : "");
            builder.append(nglException != null ? "\"nglException\" : \"".concat(nglException.getErrorCode().name())
                    + " " + nglException.getDescription().concat("\", ") : "");

            builder.append(offerGroupId != null ? "\"offerGroupId\" : ".concat(offerGroupId).concat(", ") : "");
            builder.append(previousProductId != null ? "\"previousProductId\" : ".concat(previousProductId).concat(", ") : "");
            builder.append(productIdToBePurchased != null ? "\"productIdToBePurchased\" : ".concat(productIdToBePurchased).concat(", ") : "");
            builder.append(aisAppId != null ? "\"aisAppId\" : ".concat(aisAppId).concat(", ") : "");
            // appStoreName is dereferenced without a check; instances from build always have one,
            // since valueOf never returns null.
            builder.append("\"appStoreName\" : ".concat(appStoreName.name()).concat(", "));
            builder.append("\"currentTimeInMillis\" : ".concat(currentTimeInMillis + "").concat(", "));

            builder.append(purchaseInfo != null ? "\"purchaseInfo\" : ".concat(purchaseInfo.toString()).concat(", ") : "");
            builder.append(productPriceDetailsToBePurchased != null ? "\"productPriceDetailsToBePurchased\" : ".concat(productPriceDetailsToBePurchased.toString()).concat(", ") : "");
            builder.append("\"isRestore\" : ".concat(isRestore + "").concat(", "));

            builder.append(nglAppId != null ? "\"nglAppId\" : ".concat(nglAppId).concat(", ") : "");
            builder.append(workflowToBeStartedJSON != null ? "\"workflowToBeStartedJSON\" : ".concat(workflowToBeStartedJSON.toString()).concat(", ") : "");
            builder.append(appStoreParams != null ? "\"appStoreParams\" : ".concat(appStoreParams.toString()).concat(", ") : "");
            // Written without a trailing separator, so the requestId and response entries after it
            // supply their own leading comma.
            builder.append("\"nglProfileFetchFromNetwork\" : ".concat(nglProfileFetchFromNetwork + ""));

            builder.append(requestId != null ? ",\"requestId\" : ".concat(requestId) : "");
            // A null data string from the response is written as an empty value.
            builder.append(response != null ? ",\"response\" : ".concat(response.getDataString() != null ? response.getDataString() : "").concat(", ") : "}");

            return builder.toString();
        }

        /**
         * Maps a billing result code to an AppStoreError with a short description. For example, 7
         * gives AppStoreItemAlreadyOwned with " item already owned ", and -3 gives
         * AppStoreServiceTimeout. Any code without a case, such as 42, gives AppStoreUnknown with
         * the message "unknown error code : 42", so the method never returns null.
         */
        private AppStoreException buildAppStoreException(int resultCode) {
            //maps app store billing result codes to app store errors
            AppStoreException exp = null;
            switch (resultCode) {
                case -3:
                    exp = new AppStoreException(AppStoreError.AppStoreServiceTimeout, " service timed out ");
                    break;
                case -2:
                    exp = new AppStoreException(AppStoreError.AppStoreFeatureNotSupported, " feature not supported ");
                    break;
                case -1:
                    exp = new AppStoreException(AppStoreError.AppStoreServiceDisconnected, " service disconnected ");
                    break;
                case 2:
                    exp = new AppStoreException(AppStoreError.AppStoreServiceUnavailable, " service unavailable ");
                    break;
                case 3:
                    exp = new AppStoreException(AppStoreError.AppStoreBillingUnavailable, " billing unavailable ");
                    break;
                case 4:
                    exp = new AppStoreException(AppStoreError.AppStoreItemUnavailable, " item unavailable ");
                    break;
                case 5:
                    exp = new AppStoreException(AppStoreError.AppStoreDeveloperError, " developer error ");
                    break;
                case 6:
                    exp = new AppStoreException(AppStoreError.AppStoreError, " error ");
                    break;
                case 7:
                    exp = new AppStoreException(AppStoreError.AppStoreItemAlreadyOwned, " item already owned ");
                    break;
                case 8:
                    exp = new AppStoreException(AppStoreError.AppStoreItemNotOwned, " item not owned ");
                    break;
                case 9:
                    exp = new AppStoreException(AppStoreError.AppStoreAccountNotAvailable, " no app store account, check if get_accounts permission is missing");
                    break;
                default:
                    exp = new AppStoreException(AppStoreError.AppStoreUnknown, "unknown error code" + " : " + resultCode);
                    break;
            }
            return exp;
        }

        /**
         * The exception's response may be null, and then requestId is reset to null, dropping any
         * value set earlier on this instance.
         */
        private void setResponseAndRequestIdFrom(AdobeCSDKException csdkException) {
            this.response = csdkException.getResponse();
            this.requestId = this.response != null ? this.response.getRequestId() : null;
        }

        /**
         * response must be non-null. When it has no request id, the earlier requestId is kept: for
         * example, a value "abc" set before stays "abc".
         */
        private void setResponseAndRequestIdFrom(AdobeNetworkHttpResponse response) {
            this.response = response;
            this.requestId = this.response.getRequestId() != null ?
                    this.response.getRequestId() : this.requestId;
        }
    }
}
