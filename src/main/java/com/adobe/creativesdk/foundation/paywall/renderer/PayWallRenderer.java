/*
 * Writes one debug log line per paywall step, all under one tag and each starting with the
 * workflow name, so the lines of a single flow can be picked out of the log. The one instance is
 * created when the class loads and handed out by getInstance. The methods keep no state, so they
 * can be called in any order.
 */
package com.adobe.creativesdk.foundation.paywall.renderer;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.List;

/** Reports each paywall step's result as it happens, for following a workflow in the log. */
public class PayWallRenderer {
    private static final String TAG = "PayWallRenderer";
    /**
     * Created as the class initializes, so getInstance never returns null and needs no locking.
     */
    private static final PayWallRenderer instance = new PayWallRenderer();

    public static PayWallRenderer getInstance() {
        return instance;
    }

    public void demoNGLWorkFlowResult(String workFlowName, Context context) {
        AdobeLogger.log(Level.DEBUG, TAG, workFlowName + ": NGL workflow received");
    }

    public void demoNGLWorkFlowReportedResult(String workFlowName, boolean profileAvailable, Context context) {
        AdobeLogger.log(Level.DEBUG, TAG, workFlowName + ": NGL workflow result reported, profile available = " + profileAvailable);
    }

    public void demoAppStorePaymentResult(String workFlowName, String purchaseJson, Context context) {
        AdobeLogger.log(Level.DEBUG, TAG, workFlowName + ": app store payment done " + purchaseJson);
    }

    /**
     * The boolean becomes a word, e.g. false logs "<name>: AIS claim failed".
     */
    public void demoAISClaimReceiptResult(String workFlowName, boolean claimed, Context context) {
        AdobeLogger.log(Level.DEBUG, TAG, workFlowName + ": AIS claim " + (claimed ? "succeeded" : "failed"));
    }

    /**
     * String concatenation prints the list through its toString, e.g. [a, b], and a null list as
     * null.
     */
    public void demoFetchPurchaseHistoryFromAppStore(String workFlowName, List<String> purchases, Context context) {
        AdobeLogger.log(Level.DEBUG, TAG, workFlowName + ": app store purchase history " + purchases);
    }
}
