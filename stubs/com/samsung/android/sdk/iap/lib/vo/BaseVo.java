// Stand-in for the Samsung In-App Purchase library (com.samsung.android.sdk.iap.lib), which no registry serves:
// called members only. The store answers unpaid: nothing is owned and a payment does not complete;
// only a test's own call (IapHelper.answerNextPaymentWith) makes it answer a purchase.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** The fields every item answer carries, read from the store's JSON. */
public class BaseVo {
    private final String jsonString;
    protected final JSONObject json;

    public BaseVo(String jsonString) throws JSONException {
        this(jsonString, new JSONObject(jsonString));
    }

    BaseVo(String jsonString, JSONObject json) {
        this.jsonString = jsonString;
        this.json = json;
    }

    /** The JSON, or an empty object for text that is not JSON (its getters then give empty values). */
    static JSONObject lenient(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getItemName() {
        return json.optString("mItemName");
    }

    public double getItemPrice() {
        return json.optDouble("mItemPrice", 0);
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyUnit() {
        return json.optString("mCurrencyUnit");
    }

    public String getCurrencyCode() {
        return json.optString("mCurrencyCode");
    }

    public String getItemDesc() {
        return json.optString("mItemDesc");
    }

    public String getType() {
        return json.optString("mType");
    }

    public String getJsonString() {
        return jsonString;
    }
}
