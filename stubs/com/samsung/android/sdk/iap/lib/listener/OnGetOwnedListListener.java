// Stand-in for the Samsung In-App Purchase library (com.samsung.android.sdk.iap.lib), which no registry serves:
// called members only. The store answers unpaid: nothing is owned and a payment does not complete;
// only a test's own call (IapHelper.answerNextPaymentWith) makes it answer a purchase.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedProducts);
}
