/*
 * Defines the SKU helper contract: implementations map between SKU ids, service variants and
 * service types, and report the store name and the SKU list. Two default methods turn a service
 * type or a SKU id into a display label, and the String version goes through
 * convertSkuIdToServiceType first.
 */
package com.adobe.libs.services.inappbilling;

import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.libs.services.utils.SVConstants;

import java.util.ArrayList;

public interface SVInAppBillingSkuClient {

    default String getServiceTypeFromSKU (SVConstants.SERVICE_TYPE serviceType) {

        // The initial value is overwritten on every branch below. Each known type maps to a fixed
        // label; for example, CREATEPDF_STANDALONE gives "Create PDF".
        String subscriptionSource = "Acrobat Pro";
        if (serviceType == SVConstants.SERVICE_TYPE.EXPORTPDF_SERVICE) {
            subscriptionSource = "Export PDF";
        } else if (serviceType == SVConstants.SERVICE_TYPE.CREATEPDF_SERVICE ||
                serviceType == SVConstants.SERVICE_TYPE.CREATEPDF_STANDALONE) {
            subscriptionSource = "Create PDF";
        } else if (serviceType == SVConstants.SERVICE_TYPE.ACROBATPRO_SERVICE ||
                serviceType == SVConstants.SERVICE_TYPE.ACROBAT_PREMIUM_SERVICE) {
            subscriptionSource = "Acrobat Pro";
        } else if (serviceType == SVConstants.SERVICE_TYPE.SCAN_PREMIUM_SERVICE) {
            subscriptionSource = "Scan Premium";
        } else {
            // Any other type falls back to the enum constant's own toString text.
            subscriptionSource = serviceType.toString();
        }

        return subscriptionSource;
    }

    default String getServiceTypeFromSKU (String skuId) {

        // When the implementation cannot map the id and returns null, this method returns null
        // without calling the enum overload.
        SVConstants.SERVICE_TYPE serviceType = convertSkuIdToServiceType(skuId);
        if (serviceType != null) {
            return getServiceTypeFromSKU(serviceType);
        } else {
            return null;
        }
    }

    String convertServiceVariantToOldSkuId(SVConstants.SERVICES_VARIANTS serviceVariants);
    String convertServiceVariantToSkuId(SVConstants.SERVICES_VARIANTS serviceVariants);
    SVConstants.SERVICE_TYPE convertSkuIdToServiceType(String skuId);
    boolean isValidSubscriptionSKU(String productId);
    String mapYearlySkuToMonthlySkuId(String yearlySkuId);
    String mapMonthlySkuToYearlySkuId(String monthlySkuId);
    PayWallController.AppStoreName getAppStoreName();
    boolean hasRestoreFailedDueToChangeId();
    String getPremiumTrialSku();
    ArrayList<String> getSkuList();
 }
