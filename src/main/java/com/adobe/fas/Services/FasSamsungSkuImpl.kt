/*
 * Describes the Samsung store's subscription catalogue to the in-app billing library, with the
 * same identifiers and mappings as the Google client. SKU_ID_1 is the only SKU in the offered list
 * and is also returned as the trial SKU and for any service variant. The two clients differ in the
 * store name they report and in the non-null return type of the variant conversion.
 */
package com.adobe.fas.Services

import com.adobe.creativesdk.foundation.paywall.PayWallController
import com.adobe.libs.services.inappbilling.SVInAppBillingSkuClient
import com.adobe.libs.services.utils.SVConstants

class FasSamsungSkuImpl : SVInAppBillingSkuClient {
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
     * Each call returns a new single-entry list, so changes made by a caller do not carry over to
     * later calls.
     */
    override fun getSkuList(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add(SKU_ID_1)
        return list
    }

    override fun getPremiumTrialSku(): String? = SKU_ID_1

    /**
     * The variant is ignored, and every input, including null, maps to SKU_ID_1.
     */
    override fun convertServiceVariantToSkuId(servicesVariants: SVConstants.SERVICES_VARIANTS?): String {
        return SKU_ID_1
    }

    override fun convertServiceVariantToOldSkuId(servicesVariants: SVConstants.SERVICES_VARIANTS?): String {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * SKU_ID_1 pairs with SKU_ID_2 as its yearly form, and SKU_ID_2, SKU_ID_3 and SKU_ID_5 return
     * themselves. Unlisted values and null return null.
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
     * SKU_ID_2 and SKU_ID_1 both lead back to SKU_ID_1, and anything else, null included, returns
     * null.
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
     * Branches are matched in order and the first hit wins, so SKU_ID_1 gives CREATEPDF_SERVICE.
     * Null or an unknown SKU leaves the result null.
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
     * SAMSUNG is the one value that sets this client apart from the Google one.
     */
    override fun getAppStoreName(): PayWallController.AppStoreName = PayWallController.AppStoreName.SAMSUNG

}
