// Stand-in for the Samsung In-App Purchase library (com.samsung.android.sdk.iap.lib), which no registry serves:
// called members only. The store answers unpaid: nothing is owned and a payment does not complete;
// only a test's own call (IapHelper.answerNextPaymentWith) makes it answer a purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) {
        super(jsonString, lenient(jsonString));
    }

    public String getItemImageUrl() {
        return json.optString("mItemImageUrl");
    }

    public String getItemDownloadUrl() {
        return json.optString("mItemDownloadUrl");
    }

    public String getSubscriptionDurationUnit() {
        return json.optString("mSubscriptionDurationUnit");
    }

    public String getSubscriptionDurationMultiplier() {
        return json.optString("mSubscriptionDurationMultiplier");
    }

    public String getFreeTrialPeriod() {
        return json.optString("mFreeTrialPeriod");
    }
}
