// Stand-in for the Samsung In-App Purchase library (com.samsung.android.sdk.iap.lib), which no registry serves:
// called members only. The store answers unpaid: nothing is owned and a payment does not complete;
// only a test's own call (IapHelper.answerNextPaymentWith) makes it answer a purchase. It holds the app's two subscription items.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnIapBindListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Map;

public class IapHelper {
    /** The items registered with the store: id to name, price in USD, subscription unit. */
    private static final Map<String, String[]> ITEMS = Map.of(
            "com.adobe.reader.pdfpack.android.1month", new String[] {"Conversion service monthly plan", "9.99", "MONTH"},
            "com.adobe.reader.pdfpack.android.1year", new String[] {"Conversion service yearly plan", "89.99", "YEAR"});
    private static IapHelper instance;
    private static PurchaseVo nextPayment;
    private final Context context;

    private IapHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper(context);
        }
        return instance;
    }

    /** For a test's own call only: the next payment completes with this purchase. */
    public static synchronized void answerNextPaymentWith(PurchaseVo purchase) {
        nextPayment = purchase;
    }

    /** The stand-in answers alike in every mode. */
    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void bindIapService(OnIapBindListener listener) {
        // The listener is called at once on the calling thread with no service bound, while the
        // library binds to the store's service and answers later.
        listener.onBindIapFinished(HelperUtil.checkAppsPackage(context));
    }

    /** Nothing is owned here. */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        // The product type is ignored.
        listener.onGetOwnedProducts(ok(), new ArrayList<OwnedProductVo>());
    }

    /** The details of the requested items (ids separated by commas) that the store holds. */
    public boolean getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        // An empty id string matches nothing here, whereas the library answers it with every item
        // the app registers.
        for (String id : productIds.split(",")) {
            String[] item = ITEMS.get(id.trim());
            if (item != null) {
                products.add(new ProductVo("{\"mItemId\":\"" + id.trim() + "\",\"mItemName\":\"" + item[0]
                        + "\",\"mItemDesc\":\"" + item[0] + "\",\"mType\":\"subscription\",\"mItemPrice\":" + item[1]
                        + ",\"mItemPriceString\":\"$" + item[1] + "\",\"mCurrencyUnit\":\"$\",\"mCurrencyCode\":\"USD\""
                        + ",\"mSubscriptionDurationMultiplier\":\"1\",\"mSubscriptionDurationUnit\":\"" + item[2]
                        + "\",\"mFreeTrialPeriod\":\"7\",\"mItemImageUrl\":\"\",\"mItemDownloadUrl\":\"\"}"));
            }
        }
        listener.onGetProducts(ok(), products);
        return true;
    }

    /** The payment does not complete, unless a test set the answer. */
    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, OnPaymentListener listener) {
        // No payment screen is shown and passThroughParam and showSuccessDialog are ignored; the
        // library opens the store's payment activity.
        PurchaseVo purchase;
        synchronized (IapHelper.class) {
            purchase = nextPayment;
            nextPayment = null;
        }
        ErrorVo error = new ErrorVo();
        if (purchase != null) {
            error.setError(HelperDefine.IAP_ERROR_NONE, "");
        } else {
            error.setError(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment not completed");
        }
        listener.onPayment(error, purchase);
        return true;
    }

    public void dispose() {
    }

    private static ErrorVo ok() {
        ErrorVo error = new ErrorVo();
        error.setError(HelperDefine.IAP_ERROR_NONE, "");
        return error;
    }
}
