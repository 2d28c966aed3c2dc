/*
 * Describes the Google Play subscription catalogue to the in-app billing library: which SKU is
 * offered, how SKUs pair between monthly and yearly terms, and which service each SKU unlocks.
 * SKU_ID_1 is the one identifier returned as the product list, as the trial SKU and as the SKU for
 * a service variant. The store name ANDROID separates this client from the Samsung one, which
 * shares the same identifier table.
 */
package com.adobe.fas.Services

import com.adobe.creativesdk.foundation.paywall.PayWallController
import com.adobe.libs.services.inappbilling.SVInAppBillingSkuClient
import com.adobe.libs.services.utils.SVConstants

class FasGoogleSkuImpl : SVInAppBillingSkuClient {
    val SKU_ID_1 = "com.adobe.reader.pdfpack.android.1month"
    private val SKU_ID_2 = "com.adobe.reader.pdfpack.android.1year"
    val SKU_ID_3 = "com.adobe.reader.exportpdf.android.1yr"
    val SKU_ID_5 = "com.adobe.reader.acrobatpronew.android.1month"
    private val SKU_ID_6 = "com.adobe.reader.createpdf.android_1month"
    val SKU_ID_7 = "com.adobe.reader.acropremium999.android.1month"
    private val SKU_ID_8 = "com.adobe.reader.acropremium799.android.1month"
    private val SKU_ID_9 = "com.adobe.reader.acropremium599.android.1month"
    private val SKU_ID_10 = "com.adobe.reader.acropremium499.android.1month"
    private val SKU_ID_11 = "com.adobe.reader.acropremium999.android.1month.trial"

    /**
     * A new list is built on each call, so a caller can change it without affecting later calls.
     */
    override fun getSkuList(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add(SKU_ID_1)
        return list
    }

    override fun getPremiumTrialSku(): String? = SKU_ID_1

    /**
     * The variant argument is not read; null and every variant give SKU_ID_1.
     */
    override fun convertServiceVariantToSkuId(servicesVariants: SVConstants.SERVICES_VARIANTS?): String? {
        return SKU_ID_1
    }

    override fun convertServiceVariantToOldSkuId(servicesVariants: SVConstants.SERVICES_VARIANTS?): String? {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Monthly to yearly: SKU_ID_1 becomes SKU_ID_2, while SKU_ID_2, SKU_ID_3 and SKU_ID_5 map to
     * themselves. Any other value, including null, yields null.
     */
    override fun mapMonthlySkuToYearlySkuId(skuId: String?): String? {
        var yearlySkuId: String? = null
        if (skuId == SKU_ID_3) {
            yearlySkuId = SKU_ID_3
        } else if (skuId == SKU_ID_2) {
            yearlySkuId = SKU_ID_2
        } else if (skuId == SKU_ID_1) {
            yearlySkuId = SKU_ID_2
        } else if (skuId == SKU_ID_5) {
            yearlySkuId = SKU_ID_5
        }
        return yearlySkuId
    }

    /**
     * Yearly to monthly: both SKU_ID_2 and SKU_ID_1 give SKU_ID_1, and every other value, null
     * included, gives null.
     */
    override fun mapYearlySkuToMonthlySkuId(skuId: String?): String? {
        var monthlySkuId: String? = null
        if (skuId == SKU_ID_2) {
            monthlySkuId = SKU_ID_1
        } else if (skuId == SKU_ID_1) {
            monthlySkuId = SKU_ID_1
        }
        return monthlySkuId
    }

    override fun isValidSubscriptionSKU(skuId: String?): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun hasRestoreFailedDueToChangeId(): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * The when checks its branches from top to bottom and stops at the first match, so SKU_ID_1
     * yields CREATEPDF_SERVICE. Unknown SKUs and null return null.
     */
    override fun convertSkuIdToServiceType(skuId: String?): SVConstants.SERVICE_TYPE? {
        var service: SVConstants.SERVICE_TYPE? = null
        if (skuId != null) {
            when (skuId) {
                SKU_ID_1, SKU_ID_2 -> {
                    service = SVConstants.SERVICE_TYPE.CREATEPDF_SERVICE
                }
                SKU_ID_3 -> {
                    service = SVConstants.SERVICE_TYPE.EXPORTPDF_SERVICE
                }
                SKU_ID_5 -> {
                    service = SVConstants.SERVICE_TYPE.ACROBATPRO_SERVICE
                }
                SKU_ID_6 -> {
                    service = SVConstants.SERVICE_TYPE.CREATEPDF_STANDALONE
                }
                SKU_ID_7, SKU_ID_8, SKU_ID_9, SKU_ID_10, SKU_ID_1 -> {
                    service = SVConstants.SERVICE_TYPE.ACROBAT_PREMIUM_SERVICE
                }
            }
        }
        return service
    }

    /**
     * ANDROID tells the paywall which store this catalogue belongs to.
     */
    override fun getAppStoreName(): PayWallController.AppStoreName = PayWallController.AppStoreName.ANDROID

}
