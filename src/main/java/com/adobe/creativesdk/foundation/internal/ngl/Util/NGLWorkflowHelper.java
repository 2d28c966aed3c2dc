/*
 * Builds the query-style strings that report how a purchase, restore or change-ID workflow ended,
 * plus a fixed banner workflow JSON. Each result builder first checks its inputs and throws
 * AdobeNextGenerationLicensingException with AdobeNGLErrorRequiredDataMissing if any of them is
 * null or empty. The success strings pass the receipt and product ID through urlEncode, while
 * source is appended as given in every builder.
 */
package com.adobe.creativesdk.foundation.internal.ngl.Util;

import android.text.TextUtils;

import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Helper class to generate workflow result param
 * </p>
 *
 */
public class NGLWorkflowHelper {

    /**
     * Method used to get purchase result workflow string.
     *
     * @param receiptBase64Str - receipt product string
     * @param productId        - product Id for which the receipt is generated
     * @param source           - source of the workflow
     * @return workflow string for a completed purchase
     */
    public static String getPurchaseSuccessResponse(String receiptBase64Str, String productId, String source) throws AdobeNextGenerationLicensingException {
        // All three inputs must be non-empty, and a single failing one rejects the whole call.
        if (TextUtils.isEmpty(receiptBase64Str) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(source)) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.AdobeNGLErrorRequiredDataMissing, "getPurchaseSuccessResponse : Required key values missing");
        }
        // Form-encoding turns base64 characters such as '+' and '=' into %2B and %3D. So receipt
        // "ab+c=", product "p1" and source "app" give
        // purchase_completed=true&workflow_type=NEW_PURCHASE&transaction_identifier=ab%2Bc%3D&product_id=p1&source=app.
        String result = "purchase_completed=true" +
                "&workflow_type=NEW_PURCHASE" +
                "&transaction_identifier=" + urlEncode(receiptBase64Str) +
                "&product_id=" + urlEncode(productId) ;
        // Source is not encoded, so characters such as & or = reach the result unchanged.
        result += "&source=" + source;
        return result;

    }

    /**
     * Only source is needed because a cancelled purchase carries no receipt. Source "app" gives
     * purchase_completed=false&workflow_type=CANCELLED_PURCHASE&source=app.
     */
    public static String getPurchaseCancelledResponse(String source) throws AdobeNextGenerationLicensingException {
        if (TextUtils.isEmpty(source)) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.AdobeNGLErrorRequiredDataMissing, "getPurchaseCancelledResponse : Required key values missing");
        }
        return "purchase_completed=false" +
                "&workflow_type=CANCELLED_PURCHASE" +
                "&source=" + source;
    }

    /**
     * @param receiptBase64Str - receipt product string
     * @param productId        - product Id for which the receipt is generated
     * @param source           - source of the workflow
     * @return workflow string for a restored purchase
     * @throws AdobeNextGenerationLicensingException: throws exception if receiptBase64Str, productId or source is empty
     */
    public static String getRestoreSuccessResponse(String receiptBase64Str,
                                                   String productId,
                                                   String source) throws AdobeNextGenerationLicensingException {
        // Uses the same checks and encoding as getPurchaseSuccessResponse, and differs only in
        // workflow_type RESTORED_PURCHASE.
        if (TextUtils.isEmpty(receiptBase64Str) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(source)) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.AdobeNGLErrorRequiredDataMissing, "getRestoreSuccessResponse : Required key values missing");
        }
        String result = "purchase_completed=true" +
                "&workflow_type=RESTORED_PURCHASE" +
                "&transaction_identifier=" + urlEncode(receiptBase64Str) +
                "&product_id=" + urlEncode(productId) ;

        result += "&source=" + source;
        return result;
    }


    /**
     * Matches getPurchaseCancelledResponse except that workflow_type is RESTORE_CANCELLED.
     */
    public static String getRestoreCancelledResponse(String source) throws AdobeNextGenerationLicensingException {
        if (TextUtils.isEmpty(source)) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.AdobeNGLErrorRequiredDataMissing, "getRestoreCancelledResponse : Required key values missing");
        }
        return "purchase_completed=false" +
                "&workflow_type=RESTORE_CANCELLED" +
                "&source=" + source;
    }

    public static String getChangeIDCancelledResponse(String source)throws AdobeNextGenerationLicensingException{
        if(TextUtils.isEmpty(source)){
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.AdobeNGLErrorRequiredDataMissing, "getChangeIDCancelledResponse : Required key values missing");
        }

        // The key here is change_id_completed rather than purchase_completed, so readers of this
        // string must look for a different flag.
        return "change_id_completed=false" +
                "&workflow_type=CHANGE_ID_CANCELLED" +
                "&source=" + source;
    }

    /**
     * Get JSONObject for banner workflow
     *
     * @return banner workflow JSONObject
     */
    public static JSONObject getBannerWorkflow() throws AdobeNextGenerationLicensingException {
        JSONObject workFlowJsonObject;
        // Builds a fresh JSONObject from the literal on each call, so a caller that changes the
        // returned object leaves later calls unaffected.
        String bannerWorkflow = "{\n" +
                "        \"type\": \"BANNER_WORKFLOW\",\n" +
                "        \"version\": \"2\",\n" +
                "        \"id\": \"purchase_subscription_workflow\",\n" +
                "        \"instanceId\": \"purchase_subscription_workflow\",\n" +
                "        \"response\": \"banner_click::workflow_result\"\n" +
                "    }";
        // The literal is well-formed JSON, so this catch exists only to satisfy the checked
        // JSONException.
        try {
            workFlowJsonObject = new JSONObject(bannerWorkflow);
        } catch (JSONException e) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.RequestJSONCreationFailed, "getBannerWorkflow : Error in creating Banner Workflow object");
        }

        return workFlowJsonObject;
    }


    /**
     * Every Java platform must support UTF-8, so the catch only wraps the checked exception into
     * URLEncodingError. Callers check for empty values first, so a null never reaches URLEncoder.
     */
    private static String urlEncode(String source) throws AdobeNextGenerationLicensingException {
        try {
            return URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AdobeNextGenerationLicensingException(AdobeNextGenerationLicensingErrorCode.URLEncodingError, "Some error occurred in encoding the NGL params");
        }
    }
}
