/*
 * Adapts the shared BillingManager flow to Samsung in-app purchase. startConnection checks the
 * Samsung apps package, buildBillingClient obtains an IapHelper in the chosen operation mode, and
 * store requests run inside executeServiceRequest. queryPurchases caches the owned list and its
 * result code in fields that updatePurchaseHistory later reads, so the query has to come first. A
 * purchase stores its product and starts payment with this object as listener, and onPayment then
 * routes the outcome to success handling, cancellation or error. Samsung codes are turned into
 * AppStoreError codes by mapToAppStoreBillingResult, and during automation testing several methods
 * use test case data instead of the store.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.samsung;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.appstore.AdobePayWallAutomationTestCase;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreObjectConverter;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetailsResponseListener;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchase;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchaseHistoryResponseListener;
import com.adobe.creativesdk.foundation.paywall.appstore.BillingManager;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreBillingResult;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;
import com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.HelperUtil;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SamsungBillingManager extends BillingManager implements OnPaymentListener {

    /**
     * Created in buildBillingClient, disposed and set to null in destroy; never created while
     * automation testing is in progress.
     */
    private IapHelper billingClient;
    /**
     * Product of the purchase in progress; set before startPayment so onPayment and
     * handlePurchaseSuccess can report its item id and rebuild its details.
     */
    private ProductVo productDetailsToBePurchased;
    /**
     * Purchases from the latest owned-list response, read by updatePurchaseHistory; null until a
     * non-automation queryPurchases call sets it.
     */
    private List<AppStorePurchase> purchaseList;
    /**
     * Raw Samsung error code of the latest owned-list response; as an int field it starts at 0,
     * which updatePurchaseHistory treats as success.
     */
    private int subscriptionPurchaseResult;
    /**
     * Test mode when the host app is debuggable, production otherwise; a non-null constructor
     * argument replaces this. The initializer reads the shared application context, so that holder
     * must be set before an instance is built.
     */
    private HelperDefine.OperationMode operationMode = (AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? HelperDefine.OperationMode.OPERATION_MODE_TEST : HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    /**
     * Sent with each startPayment call and compared in handlePurchaseSuccess; a returned purchase
     * with a different value is only logged, not handled.
     */
    private static final String PASS_THROUGH_PARAM = "TEMP_PASS_THROUGH";

    private final AppStoreObjectConverter<ProductVo, PurchaseVo> appStoreObjectConverter;

    /**
     * A null operationMode keeps the debuggable-based default; the AIS and NGL source names are
     * fixed Samsung values set on inherited fields.
     */
    public SamsungBillingManager(BillingUpdatesListener billingUpdateListener, PayWallController.AppStoreName appStoreName, AppStoreObjectConverter<ProductVo, PurchaseVo> appStoreObjectConverter, HelperDefine.OperationMode operationMode) {
        super(billingUpdateListener);
        this.appStoreObjectConverter = appStoreObjectConverter;
        if(operationMode != null) {
            this.operationMode = operationMode;
        }
        this.appStoreName = appStoreName;
        this.appStoreNameForAis = "SAMSUNG";
        this.nglSource = "SAMSUNG_MOBILE_APP_STORE";
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        // A null ErrorVo ends the callback with no listener call at all.
        if(errorVo != null) {
            // 0: success, 1: payment cancelled by the user
            if(errorVo.getErrorCode() == 0) {
                handlePurchaseSuccess(purchaseVo);
            } else if(errorVo.getErrorCode() == 1) {
                notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onCancelled, null, productDetailsToBePurchased != null ? productDetailsToBePurchased.getItemId() : "unknown", null, 0);
                billingUpdateListener.onPurchaseCancelled();
            } else {
                // Other codes are mapped before reporting, e.g. -1003 reaches onPurchaseError as 7
                // (AppStoreItemAlreadyOwned); the state listener gets the raw Samsung code, and
                // the item id falls back to "unknown" there but to an empty string for
                // onPurchaseError.
                notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onError, null, productDetailsToBePurchased != null ? productDetailsToBePurchased.getItemId() : "unknown", null, errorVo.getErrorCode());
                billingUpdateListener.onPurchaseError(mapToAppStoreBillingResult(errorVo.getErrorCode()), productDetailsToBePurchased != null ? productDetailsToBePurchased.getItemId() : "");
            }
        }
    }



    @Override
    protected boolean isBillingClientNull() {
        // During automation testing the client is reported as present, so inherited checks go
        // ahead without a real IapHelper.
        return (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) ? false : billingClient == null;
    }

    @Override
    protected void updatePurchaseHistory(IAdobeGenericCompletionCallback<Boolean> completion) {
        // Automation testing replaces the store with the test case's Samsung purchases, all typed
        // "subs", and always completes with true.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            AdobePayWallAutomationTestCase payWallAutomationTestCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
            updatePurchaseList(appStoreObjectConverter.toAppStorePurchaseList(payWallAutomationTestCase.getPurchasesListForSamsung(), "subs"));
            completion.onCompletion(true);
            return;
        }

        // Reads only what queryPurchases cached; no store call is made. If no query has run,
        // purchaseList is null and the default result 0 goes to onBillingClientError as 0.
        if(subscriptionPurchaseResult == 0 && purchaseList != null) {
            updatePurchaseList(purchaseList);
            completion.onCompletion(true);
        } else {
            billingUpdateListener.onBillingClientError(mapToAppStoreBillingResult(subscriptionPurchaseResult));
            completion.onCompletion(false);
        }
    }

    @Override
    protected void buildBillingClient() {
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            return;
        }
        // A new IapHelper is requested when the service is not marked connected or no client
        // exists, and the operation mode is applied each time.
        if(!isServiceConnected || isBillingClientNull()) {
            billingClient = IapHelper.getInstance(context);
            billingClient.setOperationMode(operationMode);
        }
    }



    @Override
    protected boolean startConnection(Runnable executeOnStart) {
        // When the inherited step returns true, this returns true at once without checking the
        // Samsung package.
        if(super.startConnection(executeOnStart)) {
            return true;
        }

        // A checkAppsPackage result of 0 is treated as available: the connection flag is set and
        // executeOnStart runs on this thread. Any other result reports AppStoreBillingUnavailable,
        // code 3. This path returns false either way.
        if(HelperUtil.checkAppsPackage(context) == 0) {
            isServiceConnected = true;
            if (executeOnStart != null) executeOnStart.run();
        } else {
            isServiceConnected = false;
            billingUpdateListener.onBillingClientError(AppStoreError.AppStoreBillingUnavailable.getCode());
        }

        return false;
    }


    @Override
    protected void queryPurchases(final AppStorePurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            mockAutomationCallbacks(purchaseHistoryResponseListener);
            return;
        }

        // Owned products are only requested when a Samsung account is present; otherwise an empty
        // history is returned without contacting the store.
        if (samsungAccountSignedIn(context)) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // The boolean resource chooses whether consumables are included: true asks for
                    // "all" products, false only for "subscription".
                    billingClient.getOwnedList(context.getResources().getBoolean(R.bool.include_consumable_products_purchase_history) ? "all" : "subscription", new OnGetOwnedListListener() {
                        @Override
                        public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedProductVos) {
                            convertOwnedProductVosToAppStorePurchases(ownedProductVos, purchaseHistoryResponseListener, errorVo);
                        }
                    });
                }
            });
        } else {
            AdobeLogger.log(Level.ERROR, TAG, "PayWall ERROR OCCURRED!! IAP_ERROR_NEED_SA_LOGIN");
            // purchaseList is reset to empty but subscriptionPurchaseResult keeps its earlier
            // value, so with no earlier query updatePurchaseHistory then reports an empty history
            // as success; the listener gets code 0 with a no-account message.
            purchaseList = new ArrayList<>();
            purchaseHistoryResponseListener.onPurchaseHistoryResponse(new AppStoreBillingResult(mapToAppStoreBillingResult(0), "No account signed In"), purchaseList);
        }
    }



    @Override
    protected void queryProductDetailsAsync(final List<String> itemIdList, final AppStoreProductDetailsResponseListener listener) {

        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            listener.onAppStoreProductDetailsResponse(new AppStoreBillingResult(0, "ok"), AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getAppStoreProductDetailsList());
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Samsung takes the ids as one comma-separated string, e.g. ["a", "b"] becomes "a,
                // b".
                String productIds = TextUtils.join(", ", itemIdList);
                billingClient.getProductsDetails(productIds, new OnGetProductsDetailsListener() {
                    @Override
                    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productVos) {
                        // The Samsung code is mapped, e.g. -1014 becomes 9
                        // (AppStoreProductDetailsListEmpty); a null product list is passed on as
                        // an empty list.
                        listener.onAppStoreProductDetailsResponse(new AppStoreBillingResult(mapToAppStoreBillingResult(errorVo.getErrorCode()), errorVo.getErrorString()), productVos != null ? appStoreObjectConverter.toAppStoreProductDetailsList(productVos) : Collections.<AppStoreProductDetails>emptyList());
                    }
                });
            }
        });
    }



    /**
     * Pairs the converted purchase with its converted product details for the inherited
     * PurchaseInfo overload.
     */
    private void handlePurchase(AppStorePurchase purchase, AppStoreProductDetails<ProductVo> productDetails) {
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchase, productDetails);
        handlePurchase(purchaseInfo);
    }


    @Override
    public <T> void initiatePurchaseFlow(final Activity activity, final AppStoreProductDetails<T> appStoreProductDetails) {

        super.initiatePurchaseFlow();

        // The store object must be a ProductVo, which also rules out null; otherwise
        // onPurchaseError gets 4 (AppStoreItemUnavailable) and nothing else happens.
        if (!(appStoreProductDetails.getAppStoreSpecificObject() instanceof ProductVo)) {
            billingUpdateListener.onPurchaseError(AppStoreError.AppStoreItemUnavailable.getCode(), appStoreProductDetails.getProductId());
            return;
        }

        // Automation testing simulates a successful payment: it calls destroy, marks the history
        // non-empty so mockAutomationCallbacks later returns a purchase, and calls onPayment with
        // code 0 and the first test purchase, which must exist.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            AdobePayWallAutomationTestCase payWallAutomationTestCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
            destroy();
            payWallAutomationTestCase.setPurchaseHistoryToBeNonEmpty(true);
            productDetailsToBePurchased = (ProductVo) appStoreProductDetails.getAppStoreSpecificObject();
            ErrorVo errorVo = new ErrorVo();
            errorVo.setError(0, "ok");
            onPayment(errorVo, payWallAutomationTestCase.getPurchasesListForSamsung().get(0));
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (appStoreProductDetails.getAppStoreSpecificObject() != null) {
                    // Stored before startPayment so the asynchronous onPayment callback can tell
                    // which product was bought.
                    productDetailsToBePurchased = (ProductVo) appStoreProductDetails.getAppStoreSpecificObject();
                    notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onStart, null, productDetailsToBePurchased.getItemId(), null, 0);
                    // This instance is the payment listener, so the result arrives in onPayment
                    // along with PASS_THROUGH_PARAM for the later match.
                    billingClient.startPayment(productDetailsToBePurchased.getItemId(), PASS_THROUGH_PARAM, true, SamsungBillingManager.this);
                }
            }
        });
    }

    @Override
    public <T> void initiateChangePlanFlow(Activity activity, String planId, AppStoreProductDetails<T> newSkuDetails, int prorationMode) {
        super.initiateChangePlanFlow();
        // Plan changes are not supported for this store; every call reports -2, the
        // AppStoreFeatureNotSupported code, and all arguments are ignored.
        billingUpdateListener.onBillingClientError(-2);
    }

    @Override
    protected boolean destroy() {
        if(super.destroy()) {
            return true;
        }
        if(!isBillingClientNull()) {
            // Nulling the client after dispose makes the next buildBillingClient create a fresh
            // one.
            billingClient.dispose();
            billingClient = null;
        }
        return false;
    }

    private boolean samsungAccountSignedIn(Context context) {
        // Below API 23 the GET_ACCOUNTS grant is checked and its absence means no account; from
        // API 23 on no permission check is made here.
        if(Build.VERSION.SDK_INT < 23) {
            if(context.getPackageManager().checkPermission(Manifest.permission.GET_ACCOUNTS, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        AccountManager am = AccountManager.get(context);
        return am.getAccountsByType("com.osp.app.signin").length > 0;
    }

    private void mockAutomationCallbacks(final AppStorePurchaseHistoryResponseListener purchaseHistoryResponseListener) {

        List<AppStorePurchase> appStorePurchaseList = new ArrayList<>();
        AdobePayWallAutomationTestCase payWallAutomationTestCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
        // One purchase built from the test case's JSON, token and SKU when history is flagged
        // non-empty, else an empty list, always with code 0.
        if (payWallAutomationTestCase.isPurchaseHistoryToBeNonEmpty()) {
            appStorePurchaseList.add(AppStorePurchase.AppStorePurchaseBuilder.getInstance(payWallAutomationTestCase.getOriginalJson(), payWallAutomationTestCase.getPurchaseToken(), payWallAutomationTestCase.getSku()).build());
        }
        purchaseHistoryResponseListener.onPurchaseHistoryResponse(new AppStoreBillingResult(0, "ok"), appStorePurchaseList);
    }

    private void convertOwnedProductVosToAppStorePurchases(ArrayList<OwnedProductVo> ownedProductVos, AppStorePurchaseHistoryResponseListener purchaseHistoryResponseListener, ErrorVo errorVo) {
        List<AppStorePurchase> appStorePurchaseList = new ArrayList<>();
        purchaseList = new ArrayList<>();
        // The result code and a fresh purchaseList are stored before the loop, so the cache
        // reflects only this response; a null product list leaves it empty.
        subscriptionPurchaseResult = errorVo.getErrorCode();
        if (ownedProductVos != null) {
            for(OwnedProductVo purchase : ownedProductVos) {
                // Samsung type "item" becomes "inapp"; any other type becomes "subs".
                AppStorePurchase appStorePurchase = AppStorePurchase.AppStorePurchaseBuilder.getInstance(purchase.getJsonString(), purchase.getPurchaseId(), purchase.getItemId()).withProductType(purchase.getType().equals("item") ? "inapp" : "subs").build();
                appStorePurchaseList.add(appStorePurchase);
                purchaseList.add(appStorePurchase);
            }
        }
        purchaseHistoryResponseListener.onPurchaseHistoryResponse(new AppStoreBillingResult(mapToAppStoreBillingResult(errorVo.getErrorCode()), errorVo.getErrorString()), appStorePurchaseList);
    }

    private void handlePurchaseSuccess(PurchaseVo purchaseVo) {
        if(productDetailsToBePurchased != null && purchaseVo != null) {
            // A null pass-through value ends here with no log; a non-matching one is logged and
            // dropped, so only payments carrying PASS_THROUGH_PARAM reach handlePurchase.
            if (purchaseVo.getPassThroughParam() != null) {
                if(PASS_THROUGH_PARAM.equals(purchaseVo.getPassThroughParam())) {
                    // The purchase is always typed "subs" here, and product details are rebuilt
                    // from the stored ProductVo.
                    handlePurchase(appStoreObjectConverter.toAppStorePurchase(purchaseVo, "subs"), appStoreObjectConverter.toAppStoreProductDetails(productDetailsToBePurchased));
                } else {
                    AdobeLogger.log(Level.DEBUG, TAG, "PASS_THROUGH_PARAM is mismatched");
                }
            }
        } else {
            // Reached when either the stored product or the purchase is null, though the message
            // names only the purchase.
            AdobeLogger.log(Level.DEBUG, TAG, "purchaseVo: null");
        }
    }

    // Maps Samsung IAP result codes to app store billing result codes
    private int mapToAppStoreBillingResult(int samsungBillingResult) {
        // Related codes share a result, e.g. -1010 and -1011 both give -3
        // (AppStoreServiceTimeout); unlisted codes give 6 (AppStoreError), never AppStoreUnknown.
        switch(samsungBillingResult) {
            case 0:
                return 0;
            case 1:
                return AppStoreError.AppStoreUserCanceled.getCode();
            case -1001:
                return AppStoreError.AppStoreBillingUnavailable.getCode();
            case -1003:
                return AppStoreError.AppStoreItemAlreadyOwned.getCode();
            case -1004:
                return AppStoreError.AppStoreDeveloperError.getCode();
            case -1005:
            case -1007:
                return AppStoreError.AppStoreItemUnavailable.getCode();
            case -1008:
                return AppStoreError.AppStoreServiceUnavailable.getCode();
            case -1010:
            case -1011:
                return AppStoreError.AppStoreServiceTimeout.getCode();
            case -1012:
            case -1013:
                return AppStoreError.AppStoreFeatureNotSupported.getCode();
            case -1014:
                return AppStoreError.AppStoreProductDetailsListEmpty.getCode();
            default:
                return AppStoreError.AppStoreError.getCode();
        }
    }
    
}
