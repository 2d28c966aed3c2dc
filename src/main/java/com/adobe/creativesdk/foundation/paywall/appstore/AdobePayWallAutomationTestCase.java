/*
 * Supplies fixed purchase, product, licence and workflow data for paywall automation runs, shaped
 * for whichever app store AdobeCSDKFoundation.getAppStoreName() reports at call time. Two setters
 * hold the state: setPurchaseHistoryToBeNonEmpty parses or clears one Android purchase record and
 * one Samsung owned-product record, and setWorkflowToBeReturnedByNGL picks a workflow value,
 * turning purchase history on for RESTORE. The getters read those records and fall back to fixed
 * strings or empty lists when a record is null. So the setters must run before the getters for
 * purchase-derived values such as the token, SKU or restore parameters to come from the parsed
 * JSON.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable and unsynchronized, and most getters switch on the store name on each
 * call, so changing the reported store between calls changes their answers; getTestProductIds is
 * the exception because it caches its list.
 */
public class AdobePayWallAutomationTestCase {
    /**
     * Null until setPurchaseHistoryToBeNonEmpty(true) parses the Android purchase JSON and
     * signature below; reset to null when history is turned off.
     */
    private PurchaseHistoryRecord dummyPurchaseHistoryRecordAndroid;
    /**
     * Parsed from testPurchaseJSONForSamsung by the same setter and cleared with the Android
     * record, so the two are normally null or non-null together.
     */
    private OwnedProductVo dummyPurchaseHistoryRecordForSamsung;
    /**
     * Returned by getAISProductDetails for the Android store and for any unlisted store name; its
     * single product has subscription_status Expired.
     */
    private static final String testAISProductDetailsForAndroid = "{\"app_id\":\"com.adobe.creativesdk.sample\",\"offer_groups\":[" +
            "{\"offer_group_id\":\"com.adobe.sampleApp.offerGroup1\",\"offer_group_name\":\"sample app offer group 1\",\"group_store_ref\":null,\"products\":" +
            "[{\"product_id\":\"adobe.csdk.sample.app.subscription.weekly\",\"level\":null,\"free_trial_consumed\":false,\"intro_offer_consumed\":false," +
            "\"product_active\":true,\"purchase_info\":{\"subscription_status\":\"Expired\",\"purchase_date\":\"2020-09-30T21:00:31.859+0000\"," +
            "\"expiry_date\":\"2020-09-30T21:10:27.744+0000\"},\"product_store_ref\":null}]}]}";

    /**
     * Same shape as the Android AIS details, but its product id matches
     * testProductForPurchaseForSamsung and its status is Active.
     */
    private static final String testAISProductDetailsForSamsung = "{\"app_id\":\"com.adobe.creativesdk.sample\",\"offer_groups\":[" +
            "{\"offer_group_id\":\"com.adobe.sampleApp.offerGroup1\",\"offer_group_name\":\"sample app offer group 1\",\"group_store_ref\":null,\"products\":" +
            "[{\"product_id\":\"com.adobe.creativesdk.sample.weekly.free.samsung\",\"level\":null,\"free_trial_consumed\":false,\"intro_offer_consumed\":false," +
            "\"product_active\":true,\"purchase_info\":{\"subscription_status\":\"Active\",\"purchase_date\":\"2020-09-30T19:47:30.000+0000\"," +
            "\"expiry_date\":\"2020-09-30T21:07:30.000+0000\"},\"product_store_ref\":null}]}]}";

    /**
     * Parsed together with testPurchaseSignatureForAndroid into a PurchaseHistoryRecord; its
     * productId equals testProductForPurchaseForAndroid, so getSku gives the same id whether or
     * not the record exists.
     */
    private static final String testPurchaseJSONForAndroid = "{\"orderId\":\"GPA.3378-0289-3874-42775\",\"packageName\":\"com.adobe.creativesdk.sample\"," +
            "\"productId\":\"adobe.csdk.sample.app.subscription.weekly\",\"purchaseTime\":1605617479486,\"purchaseState\":0," +
            "\"purchaseToken\":\"oaeamknkbnndipgigaodeagg.AO-J1Owi-meORJrlz5yfHt0XaK0--8_U--c4ct8P3QqOOboJRgIxnm9l6uOou6w0dNduQqhWYBg" +
            "yJGad9wr9Cvlw7UkriSJYPupws0XJE1C50fIuEsbODZU\",\"autoRenewing\":true,\"acknowledged\":false}";

    /**
     * Field names follow the Samsung IAP value objects; OwnedProductVo reads it for the history
     * record and getPurchasesListForSamsung re-feeds the record's JSON string to PurchaseVo.
     */
    private static final String testPurchaseJSONForSamsung = "{\"mItemId\":\"com.adobe.creativesdk.sample.weekly.free.samsung\"," +
            "\"mItemName\":\"Weekly FREE Samsung\",\"mItemDesc\":\"Weeky FREE Samsung\",\"mItemPrice\":76,\"mItemPriceString\":\"Rs.76\"," +
            "\"mType\":\"subscription\",\"mConsumableYN\":\"N\",\"mCurrencyUnit\":\"Rs.\",\"mCurrencyCode\":\"INR\"," +
            "\"mPaymentId\":\"TPMTID20201130IN43589026\"," +
            "\"mPurchaseId\":\"78607c408259dfdaf31f23df82b469a73b147ba1d913daea2e254e83a6c49b71\",\"mPassThroughParam\":\"VEVNUF9QQVNTX1RIUk9VR0g=\"," +
            "\"mPurchaseDate\":\"2020.11.30 18:30:48\"" +
            ",\"mSubscriptionEndDate\":\"2020.12.07 18:30:48\"}";

    /**
     * Paired with the Android purchase JSON; getSignature and getPurchasesListForAndroid hand it
     * back through the parsed record rather than reading this constant directly.
     */
    private static final String testPurchaseSignatureForAndroid = "CDhXSOaucI6UO2TEWl4bSj7qV0ZwCwX9WJ2yW7aAHo8OKjEt5IqbTWdqeCx0OFab9PBoc" +
            "oEkKP6dlR4a1ZaCNyqDYQw4eOC4+BPffR8LgPxdvyhFVh6P4BOozZq3/GyumyWJ70FMKVvc7k3WHMnCL6UwuGCjGKD0SzHsV7v5x0HPFRBjE3nVbuXcgiOVR" +
            "f7aY41GETCIvzTspGCGIski1+Y421VE5gUfXxbIbFLpxTBg2FOKWlpCXVyrZWUwBd/ZjXTaZJ+ywutWWdhZVXBkclLlkDZbVr1UrLYhNUqFbLl7pq86RFsQu3/Mo" +
            "NYH1OsF0e8UyXb2ZaoUNDQVkc/X1Q==";

    private static final String testProductForPurchaseForAndroid = "adobe.csdk.sample.app.subscription.weekly";
    private static final String testProductForPurchaseForSamsung = "com.adobe.creativesdk.sample.weekly.free.samsung";
    private static final String testPackageName = "com.adobe.creativesdk.sample";


    /**
     * Built lazily on the first getTestProductIds call and kept afterwards, even if the store name
     * changes.
     */
    private List<String> testProductIds;
    private boolean purchaseHistoryToBeNonEmpty;
    /**
     * Starts at NULL so an instance reports no workflow until setWorkflowToBeReturnedByNGL is
     * called.
     */
    private WorkFlowToBeTested testWorkflowToBeReturnedByNGL = WorkFlowToBeTested.NULL;

    public void setPurchaseHistoryToBeNonEmpty(final boolean purchaseHistoryToBeNonEmpty) {
        this.purchaseHistoryToBeNonEmpty = purchaseHistoryToBeNonEmpty;
        // Both records are rebuilt on every true call, so repeated calls replace them with fresh
        // objects parsed from the same constants.
        if (purchaseHistoryToBeNonEmpty) {
            try {
                // The Android record is built first, so if its parse throws, the Samsung record is
                // not built and both fields keep their earlier values while the flag is already
                // true.
                dummyPurchaseHistoryRecordAndroid = new PurchaseHistoryRecord(testPurchaseJSONForAndroid, testPurchaseSignatureForAndroid);
                dummyPurchaseHistoryRecordForSamsung = new OwnedProductVo(testPurchaseJSONForSamsung);
            } catch (JSONException e) {
                // The exception is only printed; getters then see whatever the records held before
                // and fall back if those are null.
                e.printStackTrace();
            }
        } else {
            dummyPurchaseHistoryRecordForSamsung = null;
            dummyPurchaseHistoryRecordAndroid = null;
        }
    }

    /**
     * Reports only the flag, which can be true while the records are null after a failed parse.
     */
    public boolean isPurchaseHistoryToBeNonEmpty() {
        return purchaseHistoryToBeNonEmpty;
    }

    public String getOriginalJson() {
        final String defaultJson = "{}";
        // SAMSUNG_FORCED_DEBUG falls through to SAMSUNG, so both read the Samsung record; every
        // other store name except ANDROID gets "{}".
        switch (AdobeCSDKFoundation.getAppStoreName()) {
            case SAMSUNG_FORCED_DEBUG:
            case SAMSUNG:
                return dummyPurchaseHistoryRecordForSamsung != null ?
                        dummyPurchaseHistoryRecordForSamsung.getJsonString() : defaultJson;
            case ANDROID:
                return dummyPurchaseHistoryRecordAndroid != null ?
                        dummyPurchaseHistoryRecordAndroid.getOriginalJson() : defaultJson;
            default: return defaultJson;
        }
    }

    /**
     * Feeds getDummyPurchaseTokenListToSetInWorkFlow, so the restore parameters carry the Samsung
     * purchase id, the Android purchase token, or "dummy_purchase_token" when the matching record
     * is null.
     */
    public String getPurchaseToken() {
        final String defaultToken = "dummy_purchase_token";
        switch (AdobeCSDKFoundation.getAppStoreName()) {
            case SAMSUNG_FORCED_DEBUG:
            case SAMSUNG:
                return dummyPurchaseHistoryRecordForSamsung != null ?
                        dummyPurchaseHistoryRecordForSamsung.getPurchaseId() :
                        defaultToken;
            case ANDROID:
                return dummyPurchaseHistoryRecordAndroid != null ?
                        dummyPurchaseHistoryRecordAndroid.getPurchaseToken() :
                        defaultToken;
            default: return defaultToken;
        }
    }

    /**
     * Fallbacks differ by store: a null Samsung record yields testProductForPurchaseForSamsung,
     * while ANDROID and unlisted stores yield defaultSku, which equals
     * testProductForPurchaseForAndroid.
     */
    public String getSku() {
        final String defaultSku = "adobe.csdk.sample.app.subscription.weekly";
        switch (AdobeCSDKFoundation.getAppStoreName()) {
            case SAMSUNG_FORCED_DEBUG:
            case SAMSUNG:
                return dummyPurchaseHistoryRecordForSamsung != null ?
                        dummyPurchaseHistoryRecordForSamsung.getItemId() :
                        testProductForPurchaseForSamsung;
            case ANDROID:
                // Takes only the first SKU of the Android record; with the shown purchase JSON
                // that is its single productId.
                return dummyPurchaseHistoryRecordAndroid != null ?
                         dummyPurchaseHistoryRecordAndroid.getSkus().get(0) :
                        defaultSku;
            default: return defaultSku;
        }
    }

    /**
     * Reads only the Android record whatever the store name, returning "dummy_signature" when that
     * record is null.
     */
    public String getSignature() {
        return dummyPurchaseHistoryRecordAndroid != null ?
                dummyPurchaseHistoryRecordAndroid.getSignature() :
                "dummy_signature";
    }

    /**
     * Needs both the flag and a parsed record; with the flag set but the record null, the result
     * is an empty list rather than an exception.
     */
    public List<Purchase> getPurchasesListForAndroid() {
        try {
            return this.purchaseHistoryToBeNonEmpty && dummyPurchaseHistoryRecordAndroid != null ?
                    Collections.singletonList(new Purchase(dummyPurchaseHistoryRecordAndroid.getOriginalJson(),
                            dummyPurchaseHistoryRecordAndroid.getSignature())) :
                    Collections.emptyList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Uses the same flag-and-record check as the Android list, wrapping the record's JSON string
     * in a new PurchaseVo; no checked JSONException is caught here, unlike the Android path.
     */
    public List<PurchaseVo> getPurchasesListForSamsung() {

        return this.purchaseHistoryToBeNonEmpty && dummyPurchaseHistoryRecordForSamsung != null ?
                Collections.singletonList(new PurchaseVo(dummyPurchaseHistoryRecordForSamsung.getJsonString())) :
                Collections.emptyList();
    }

    /**
     * Parses one fixed product description for the current store and maps it into a single-element
     * AppStoreProductDetails list; unlisted stores and JSON parse failures both return an empty
     * list.
     */
    public List<AppStoreProductDetails> getAppStoreProductDetailsList() {
        try {
            final AppStoreProductDetails.AppStoreProductDetailsBuilder appStoreProductDetailsBuilder;
            List<AppStoreProductDetails> appStoreProductDetailsList;
            switch (AdobeCSDKFoundation.getAppStoreName()) {
                case SAMSUNG_FORCED_DEBUG:
                case SAMSUNG: {
                    ProductVo productVo = new ProductVo("{\"mItemId\": \"com.adobe.creativesdk.sample.weekly.free.samsung\"," +
                            "\"mItemName\": \"Weekly FREE Samsung\",\"mItemPrice\": 76,\"mItemPriceString\": \"Rs.76\"" +
                            ",\"mCurrencyUnit\": \"Rs.\",\"mCurrencyCode\": \"INR\"," +
                            "\"mItemDesc\":\"Weeky FREE Samsung\",\"mItemImageUrl\": \"\",\"mItemDownloadUrl\": \"\"," +
                            "\"mReserved1\": \"\",\"mReserved2\": \"\",\"mType\": \"subscription\"," +
                            "\"mConsumableYN\": \"N\",\"mFreeTrialPeriod\": \"7\",\"mSubscriptionDurationUnit\": \"WEEK\"," +
                            "\"mSubscriptionDurationMultiplier\": \"1\",\"mTieredSubscriptionYN\": \"Y\"," +
                            "\"mTieredPrice\": \"21.00\",\"mTieredPriceString\": \"Rs.21\",\"mTieredSubscriptionCount\": \"1\"" +
                            ",\"mTieredSubscriptionDurationMultiplier\": \"1\",\"mTieredSubscriptionDurationUnit\": \"Week\"," +
                            "\"mShowStartDate\": 1606729713782,\"mShowEndDate\": 1606729713782}\"");
                    // The duration argument joins multiplier and unit with no separator, so a
                    // multiplier of 1 and a unit of WEEK become 1WEEK, unlike the ISO period
                    // string the Android branch passes.
                    appStoreProductDetailsBuilder = AppStoreProductDetails.AppStoreProductDetailsBuilder.getInstance(productVo,
                            productVo.getItemId(),
                            productVo.getItemName(),
                            productVo.getItemDesc(),
                            productVo.getType(),
                            productVo.getItemPrice(),
                            productVo.getItemPriceString(),
                            productVo.getCurrencyCode(),
                            productVo.getSubscriptionDurationMultiplier()
                                    .concat(productVo.getSubscriptionDurationUnit()),
                            productVo.getItemImageUrl(),
                            productVo.getFreeTrialPeriod())
                            .withPriceCurrencySymbol(productVo.getCurrencyUnit())
                            .withItemDownloadUrl(productVo.getItemDownloadUrl());

                    // build() is called once per call, so each call returns a new details object.
                    appStoreProductDetailsList = Collections.singletonList(appStoreProductDetailsBuilder.build());

                    break;
                }
                case ANDROID: {
                    SkuDetails skuDetails = new SkuDetails("{\"skuDetailsToken\": \"AEuhp4LDwjsdcBEHctJ-5376dBDnZp" +
                            "3rjDRRFIx4zZcJHjWGeql0edZwQFmCp0vI-htl\", \"productId\":" +
                            "\"adobe.csdk.sample.app.subscription.weekly\",\"type\": \"subs\"," +
                            "\"price\": \"\u20b9330.00\",\"price_amount_micros\": 330000000," +
                            "\"price_currency_code\": \"INR\",\"subscriptionPeriod\": \"P1W\",\"freeTrialPeriod\": \"P3D\"," +
                            "\"introductoryPriceAmountMicros\": 170000000,\"introductoryPricePeriod\": \"P1W\"" +
                            ",\"introductoryPrice\": \"\u20b9170.00\",\"introductoryPriceCycles\": 1," +
                            "\"title\": \"Week Subscription (Creative SDK Sample App)\"," +
                            "\"description\": \"Use CSDK just for a week.\"}");
                    appStoreProductDetailsBuilder = AppStoreProductDetails.AppStoreProductDetailsBuilder.getInstance(skuDetails,
                            skuDetails.getSku(),
                            skuDetails.getTitle(),
                            skuDetails.getDescription(),
                            skuDetails.getType(),
                            //Price amount in micros is divided by 1000000 to get the price amount
                            ((double) skuDetails.getPriceAmountMicros()) / 1000000,
                            skuDetails.getPrice(),
                            skuDetails.getPriceCurrencyCode(),
                            skuDetails.getSubscriptionPeriod(),
                            skuDetails.getIconUrl(),
                            skuDetails.getFreeTrialPeriod())
                            //Price amount in micros is divided by 1000000 to get the price amount
                            .withIntroductoryPriceAmount(((double) skuDetails.getIntroductoryPriceAmountMicros()) / 1000000)
                            .withIntroductoryPriceCycles(String.valueOf(skuDetails.getIntroductoryPriceCycles()))
                            .withIntroductoryPricePeriod(skuDetails.getIntroductoryPricePeriod());

                    appStoreProductDetailsList = Collections.singletonList(appStoreProductDetailsBuilder.build());

                    break;
                }
                default:
                    return Collections.emptyList();
            }
            return appStoreProductDetailsList;
        }catch(JSONException e){
            e.printStackTrace();
        }
       return Collections.emptyList();
    }

    public List<String> getTestProductIds() {
        // Cached on first use; a store reported as SAMSUNG_FORCED_DEBUG or any other non-ANDROID
        // name gets the Samsung id.
        if (testProductIds == null) {
            testProductIds = Collections.singletonList(AdobeCSDKFoundation.getAppStoreName() == PayWallController.AppStoreName.ANDROID ?
                    testProductForPurchaseForAndroid : testProductForPurchaseForSamsung);
        }
        return testProductIds;
    }

    /**
     * Reads the store name on each call, unlike getTestProductIds; any store other than ANDROID
     * maps to the Samsung product id.
     */
    public String getTestProductForPurchase() {
        return AdobeCSDKFoundation.getAppStoreName() == PayWallController.AppStoreName.ANDROID ?
                testProductForPurchaseForAndroid : testProductForPurchaseForSamsung;
    }

    public String getAISProductDetails() {
        switch (AdobeCSDKFoundation.getAppStoreName()) {
            case SAMSUNG_FORCED_DEBUG:
            case SAMSUNG:
                return testAISProductDetailsForSamsung;
            case ANDROID:
            // ANDROID falls through to default, so unlisted store names receive the Android
            // details instead of an empty result.
            default: return testAISProductDetailsForAndroid;
        }
    }

    /**
     * Propagates JSONException to the caller instead of catching it like the list getters; the
     * returned object has workflow set to null, and several of its profile fields are strings
     * holding escaped JSON.
     */
    public JSONObject getNGLTemporaryLicence() throws JSONException{
      return Util.JSONObjectWithData("{\"x-request-id\":\"G8foMVPBAbA5YaweCHeyfd8eAYbyfIN3\",\"workflow\":null,\"mobileProfileSpecVersion\":\"1.0\"," +
                "\"mobileProfile\":{\"legacyProfile\":\"{\\\"licenseId\\\":\\\"TEMP_LICENSE_STG\\\",\\\"licenseType\\\":3,\\\"licenseVersion\\\":" +
                "\\\"1.0\\\",\\\"effectiveEndTimestamp\\\":1605620561918,\\\"graceTime\\\":0,\\\"licensedFeatures\\\":[],\\\"enigmaData\\\":" +
                "{\\\"productId\\\":598,\\\"serialKey\\\":\\\"719594172484074650698776\\\",\\\"clearSerialKey\\\":\\\"90970938077827684226\\\"," +
                "\\\"locale\\\":\\\"ALL\\\",\\\"associatedLocales\\\":\\\"ALL\\\",\\\"platform\\\":0,\\\"isk\\\":5984006,\\\"customerId\\\":0," +
                "\\\"deliveryMethod\\\":3,\\\"pc\\\":true,\\\"rb\\\":true}}\",\"relationshipProfile\":\"[{\\\"profileGenerationTimestamp\\\":" +
                "1605618762039,\\\"licenseId\\\":\\\"TEMP_LICENSE_STG\\\",\\\"licenseExpiryTimestamp\\\":1605620561918," +
                "\\\"appEntitlementStatus\\\":\\\"SUBSCRIPTION\\\",\\\"activationType\\\":\\\"NAMED_USER\\\"," +
                "\\\"billingStatus\\\":\\\"NORMAL\\\",\\\"usedForLegacyProfile\\\":true,\\\"licenseExpiryWarningControl\\\":" +
                "{\\\"warningStartTimestamp\\\":1605015761918,\\\"warningInterval\\\":0}}]\",\"previousProfileId\":" +
                "\"ecf5cf5a-67bd-4394-9b09-7b310410daa8\",\"appLicenseMode\":\"PAID\",\"appProfile\":\"{}\",\"profileStatus\":" +
                "\"PROFILE_AVAILABLE\",\"additionalLegacyProfiles\":\"{}\",\"id\":\"792e25fe-802b-44be-9421-e5ece1b66d00\"" +
                ",\"serverId\":\"lcs-mobile-cops-stage\",\"controlProfile\":{\"cacheRefreshControl\":{\"appRefreshInterval\":" +
                "85320000}},\"userProfile\":\"{\\\"userId\\\":\\\"00000000000000000000000A@AdobeID\\\",\\\"firstName\\\":\\\"Android\\\",\\\"lastName\\\":" +
                "\\\"Developer\\\",\\\"email\\\":\\\"test.user01@mail.example\\\",\\\"countryCode\\\":\\\"IN\\\",\\\"displayName\\\":\\\"Android%20" +
                "Developer\\\",\\\"accountType\\\":\\\"type1\\\"}\"}}");
    }

    /**
     * The token is inserted without escaping, so a value containing a quote or backslash would
     * produce invalid JSON.
     */
    private String getDummyPurchaseTokenListToSetInWorkFlow() {
        return "[{\"subscription_id\" : \"" + getPurchaseToken() + "\"}]";
    }

    /**
     * NULL is the initial value; of the other constants only RESTORE changes purchase state when
     * set.
     */
    public enum WorkFlowToBeTested {
        NULL, START_PURCHASE_FOR_PAID_APPS, RESTORE, CHANGE_ID
    }

    public WorkFlowToBeTested getTestWorkflowToBeReturnedByNGL() {
        return testWorkflowToBeReturnedByNGL;
    }


    public void setWorkflowToBeReturnedByNGL(WorkFlowToBeTested testWorkflowToBeReturnedByNGL) {
        this.testWorkflowToBeReturnedByNGL = testWorkflowToBeReturnedByNGL;
        // RESTORE turns on purchase history so getRestoreParamsForNGL carries a token from a
        // parsed record; other values leave the history as it was, and a later
        // setPurchaseHistoryToBeNonEmpty(false) clears it again.
        if (testWorkflowToBeReturnedByNGL == WorkFlowToBeTested.RESTORE) {
            setPurchaseHistoryToBeNonEmpty(true);
        }
    }

    /**
     * Unlike getNGLTemporaryLicence, this response carries a workflow object whose id is
     * start_purchase; it is parsed fresh on each call and throws JSONException on failure.
     */
    public JSONObject getBannerWorkFlowResponse() throws JSONException {
        return new JSONObject("{\"x-request-id\":\"LR1aeRxkaxu5kThAA3Mg9jZVeaUFHF84\",\"workflow\":{\"instanceId\":\"18dba263-460f-4f00-9772-50e78593bea5\",\"id\":\"start_purchase\",\"onAbort\":\"CONTINUE\",\"type\":\"APP_STORE_WORKFLOW\",\"version\":\"1\"},\"mobileProfileSpecVersion\":\"1.0\",\"mobileProfile\":{\"legacyProfile\":\"{\\\"licenseId\\\":\\\"863DF3E9EF4C2C24331B\\\",\\\"licenseType\\\":3,\\\"licenseVersion\\\":\\\"1.0\\\",\\\"effectiveEndTimestamp\\\":1635490799000,\\\"graceTime\\\":432000000,\\\"licensedFeatures\\\":[],\\\"enigmaData\\\":{\\\"productId\\\":768,\\\"serialKey\\\":\\\"963700413730708871132005\\\",\\\"clearSerialKey\\\":\\\"17684879155481951611\\\",\\\"locale\\\":\\\"ALL\\\",\\\"associatedLocales\\\":\\\"ALL\\\",\\\"platform\\\":0,\\\"isk\\\":7684009,\\\"customerId\\\":0,\\\"deliveryMethod\\\":3,\\\"pc\\\":true,\\\"rb\\\":false}}\",\"relationshipProfile\":\"[{\\\"profileGenerationTimestamp\\\":1606397892440,\\\"licenseId\\\":\\\"863DF3E9EF4C2C24331B\\\",\\\"licenseExpiryTimestamp\\\":1635922799000,\\\"appEntitlementStatus\\\":\\\"EXPIRED\\\",\\\"activationType\\\":\\\"NAMED_USER\\\",\\\"billingStatus\\\":\\\"NORMAL\\\",\\\"usedForLegacyProfile\\\":true,\\\"licenseExpiryWarningControl\\\":{\\\"warningStartTimestamp\\\":1635317999000,\\\"warningInterval\\\":0}}]\",\"previousProfileId\":null,\"appLicenseMode\":\"FREEMIUM\",\"appProfile\":\"{}\",\"profileStatus\":\"PROFILE_EXPIRED\",\"additionalLegacyProfiles\":\"{}\",\"id\":\"2d181729-2246-4ff5-9c1c-ae24e677930b\",\"serverId\":\"lcs-mobile-cops-stage\",\"controlProfile\":{\"cacheRefreshControl\":{\"appRefreshInterval\":87120000}},\"userProfile\":\"{\\\"userId\\\":\\\"00000000000000000000000A@AdobeID\\\",\\\"firstName\\\":\\\"Android\\\",\\\"lastName\\\":\\\"Developer\\\",\\\"email\\\":\\\"test.user01@mail.example\\\",\\\"countryCode\\\":\\\"IN\\\",\\\"displayName\\\":\\\"Android%20Developer\\\",\\\"accountType\\\":\\\"type1\\\"}\"}}");

    }

    /**
     * The padding spaces inside the literal sit between JSON tokens, so they do not affect
     * parsing; the params array depends on the store and on purchase history through
     * getPurchaseToken.
     */
    public String getRestoreParamsForNGL() {
        return "{" +
                "\"workflow_detected\" : \"RESTORE_WORKFLOW\"," +
                "                        \"workflow_params\" : " + getDummyPurchaseTokenListToSetInWorkFlow() +
                "                    }";

    }

    /**
     * Fully fixed: unlike the restore parameters, it does not depend on the store name or purchase
     * history.
     */
    public String getChangeIdParamsForNGL() {
        return "{" +
                "  \"workflow_detected\" : \"ADOBE_ID_CHANGE_FLOW\"," +
                "  \"workflow_params\" : [" +
                "    {" +
                "      \"subscription_id\" : \"837264492423423\"," +
                "      \"masked_email\" : \"u****r**@mail.example\"" +
                "    }" +
                "  ]" +
                "}";
    }
}
