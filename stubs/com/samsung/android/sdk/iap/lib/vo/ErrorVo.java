// Stand-in for the Samsung In-App Purchase library (com.samsung.android.sdk.iap.lib), which no registry serves:
// called members only. The store answers unpaid: nothing is owned and a payment does not complete;
// only a test's own call (IapHelper.answerNextPaymentWith) makes it answer a purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private int errorCode;
    private String errorString = "";

    public void setError(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
