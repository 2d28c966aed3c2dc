/*
 * Calls AdobeAppStoreIntegrationSession directly for a signed-in user. getProductCatalogs for
 * com.adobe.fas on ANDROID must list the monthly SKU, with every product active and no free trial
 * consumed. claimReceipt for a purchase of that SKU must fail with ReceiptValidationFailed.
 * Success and error callbacks both go through set, which stores the value and counts down the
 * latch setUp creates. Each test waits at most 20 seconds on the latch and then reads answer.
 */
package com.adobe.creativesdk.foundation.paywall.ais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.creativesdk.foundation.SignedInUser;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.ais.dao.Product;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISErrorCode;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISException;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchase;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The store-integration service: the catalogue the paywall falls back to, and the claim it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeAppStoreIntegrationSessionTest {
    private final Object[] answer = new Object[1];
    /**
     * Rebuilt in setUp with a count of one, so each test waits for its own single answer.
     */
    private CountDownLatch done;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(), "FillSign1",
                PayWallController.AppStoreName.ANDROID, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
        SignedInUser.signIn("ais-user@example.com");
        done = new CountDownLatch(1);
    }

    private void set(Object value) {
        answer[0] = value;
        // The value is stored before the countdown, so the test thread sees it once await returns;
        // the latch's countDown happens before the await that it releases.
        done.countDown();
    }

    @Test
    public void theCatalogueListsTheAppsProductsUnowned() throws Exception {
        AdobeAppStoreIntegrationSession.getSharedSession().getProductCatalogs("com.adobe.fas", "ANDROID", null,
                this::set, (AdobeCSDKException e) -> set(e), null);
        // await returns false on timeout, which fails the test before answer is cast.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        List<String> ids = new ArrayList<>();
        for (Product product : ((AISProductCatalogResponse) answer[0]).getProductList()) {
            ids.add(product.getProductID());
            // Every product in the catalogue is checked, not only the SKU looked for below.
            assertTrue(product.isProductActive());
            assertFalse(product.isFreeTrialConsumed());
        }
        assertTrue(ids.toString(), ids.contains("com.adobe.reader.pdfpack.android.1month"));
    }

    @Test
    public void aClaimIsRefusedWithTheServersReason() throws Exception {
        // The purchase JSON carries the SKU and purchase token t1, and the same token and SKU are
        // passed next to it.
        AppStorePurchase purchase = AppStorePurchase.AppStorePurchaseBuilder.getInstance(
                "{\"productId\":\"com.adobe.reader.pdfpack.android.1month\",\"purchaseToken\":\"t1\"}", "t1",
                "com.adobe.reader.pdfpack.android.1month").build();
        // PurchaseInfo pairs the purchase with product details priced 9.99 USD as a subs product
        // with period P1M. The server must refuse this claim.
        AdobeAppStoreIntegrationSession.getSharedSession().claimReceipt(new PurchaseInfo(purchase, AppStoreProductDetails.AppStoreProductDetailsBuilder.getInstance(null,
                "com.adobe.reader.pdfpack.android.1month", "Monthly", "Conversion service", "subs", 9.99, "$9.99", "USD", "P1M", "", "").build()), "com.adobe.fas", "ANDROID", false,
                this::set, (AdobeCSDKException e) -> set(e), null);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // String.valueOf(answer[0]) becomes the failure message, so a success or a different
        // exception shows what arrived.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof AISException);
        assertEquals(AISErrorCode.ReceiptValidationFailed, ((AISException) answer[0]).getErrorCode());
    }
}
