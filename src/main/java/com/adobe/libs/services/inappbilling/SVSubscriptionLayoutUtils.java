/*
 * Looks up display prices for a subscription variant. It matches the variant's SKU against the
 * helper's SKU list and reads cached product details from the purchase-history preference manager.
 */
package com.adobe.libs.services.inappbilling;

import android.text.TextUtils;
import android.util.Pair;

import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;

public class SVSubscriptionLayoutUtils	{
    /**
     * Returns the monthly and yearly prices for a given service variant.
     */
    public static Pair<String, String> getPricePair(SVConstants.SERVICES_VARIANTS serviceVariant) {

        // The price is read for each SKU before the match check, so every listed SKU needs product
        // details available, not just the matching one.
        for (String sku : SVContext.getSkuHelper().getSkuList()) {
            String price = (String) SVUserPurchaseHistoryPrefManager.INSTANCE.getProductDetail(
                        sku).getPrice().getFirst();
            // Only the SKU that the variant converts to is priced, and the loop returns on the
            // first match.
            if (TextUtils.equals(SVContext.getSkuHelper().convertServiceVariantToSkuId(serviceVariant), sku)) {

                switch (SVContext.getSkuHelper().convertSkuIdToServiceType(sku)) {

					// Single-price plans return their price as the first element and null as the
					// second.
					case ACROBATPRO_SERVICE:
					case CREATEPDF_STANDALONE:
						return new Pair<>(price, null);
					case ACROBAT_PREMIUM_SERVICE:
						return new Pair<>(price, null);
					case SCAN_PREMIUM_SERVICE:
						return new Pair<>(price, null);
                    case EXPORTPDF_SERVICE:
                        case CREATEPDF_SERVICE:
                            // The matched SKU is mapped both ways to get its monthly and yearly
                            // counterparts. A null mapping yields an empty string from
                            // getPriceFromSku rather than a lookup.
                            String monthlySku = SVContext.getSkuHelper().mapYearlySkuToMonthlySkuId(sku);
                            String yearlySku = SVContext.getSkuHelper().mapMonthlySkuToYearlySkuId(sku);
                            String monthlyPrice = getPriceFromSku(monthlySku);
                            String annualPrice = getPriceFromSku(yearlySku);
                            return new Pair<>(monthlyPrice, annualPrice);
                    default:
                        return null;
                }
            }
        }

        // Returns null when no listed SKU matches the variant; the switch default also returns
        // null for other service types.
        return null;
    }

    private static String getPriceFromSku(String sku) {
        return sku != null ?
                (String) SVUserPurchaseHistoryPrefManager.INSTANCE.getProductDetail(sku).getPrice().getFirst(): "";
    }
}
