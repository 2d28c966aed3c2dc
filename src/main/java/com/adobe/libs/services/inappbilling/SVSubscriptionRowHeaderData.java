/*
 * Holds the values that one subscription row header displays: the variant, title, monthly and
 * annual prices, and button text.
 */
package com.adobe.libs.services.inappbilling;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.adobe.libs.services.utils.SVConstants;

final public class SVSubscriptionRowHeaderData extends BaseObservable {
    private final SVConstants.SERVICES_VARIANTS mServiceVariant;
    private final String mTitle;
    private final String mMonthlyPrice;
    private final String mAnnualPrice;
    private final String mSubscribeButtonString;

    /**
     * Nothing here checks for null. getPricePair, for instance, returns null as the annual price
     * for single-price plans, so the layout must handle missing values.
     */
    public SVSubscriptionRowHeaderData(SVConstants.SERVICES_VARIANTS serviceVariant,
                                       String title,
                                       String monthlyPrice,
                                       String annualPrice,
                                       String subscribeButtonString) {
        mServiceVariant = serviceVariant;
        mTitle = title;
        mMonthlyPrice = monthlyPrice;
        mAnnualPrice = annualPrice;
        mSubscribeButtonString = subscribeButtonString;
    }

    @Bindable
    public SVConstants.SERVICES_VARIANTS getServiceVariant() {
        return mServiceVariant;
    }

    @Bindable
    public String getTitle() {
        return mTitle;
    }

    @Bindable
    public String getMonthlyPrice() {
        return mMonthlyPrice;
    }

    @Bindable
    public String getAnnualPrice() {
        return mAnnualPrice;
    }

    @Bindable
    public String getSubscribeButtonString() {
        return mSubscribeButtonString;
    }
}
