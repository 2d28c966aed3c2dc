// Stand-in for the Samsung In-App Purchase library (com.samsung.android.sdk.iap.lib), which no registry serves:
// called members only. The store answers unpaid: nothing is owned and a payment does not complete;
// only a test's own call (IapHelper.answerNextPaymentWith) makes it answer a purchase.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class HelperUtil {
    /** 0 when the Galaxy Store is installed, else the error telling it must be installed. */
    public static int checkAppsPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HelperDefine.GALAXY_PACKAGE_NAME, 0);
            return HelperDefine.IAP_ERROR_NONE;
        } catch (PackageManager.NameNotFoundException e) {
            return HelperDefine.IAP_ERROR_NEED_APP_UPGRADE;
        }
    }
}
