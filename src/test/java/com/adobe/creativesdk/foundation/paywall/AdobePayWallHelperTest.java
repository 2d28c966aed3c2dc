/*
 * Calls AdobePayWallHelper against the server StandInServer.start() runs, with the Android store
 * reporting billing unavailable. A product request delivers the store's error, then product
 * details from the AIS catalogue. A payment attempted while signed out fails with
 * UserNotAuthenticated. Callbacks write into one-element arrays, which await polls for up to 20
 * seconds while idling the main looper so that posted callbacks run. After each test,
 * leaveThePayWall calls onBackPressed on the shared helper.
 */
package com.adobe.creativesdk.foundation.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.adobe.creativesdk.foundation.SignedInUser;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallError;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.StandInServer;

/** The paywall through its public helper, against the stand-in servers and Robolectric's store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobePayWallHelperTest {
    private static final String SKU = "com.adobe.reader.pdfpack.android.1month";
    /**
     * Slot filled by whichever callback answers. await treats null as no answer yet, so a callback
     * that delivered null would look like a timeout.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(), "FillSign1",
                PayWallController.AppStoreName.ANDROID, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
    }


    @After
    public void leaveThePayWall() {
        AdobePayWallHelper.getInstance().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object await() throws InterruptedException {
        return await(answer);
    }

    /**
     * Returns holder[0], or null once 20 seconds have passed. A null makes the caller's instanceof
     * or cast assert fail instead of waiting forever.
     */
    private static Object await(Object[] holder) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (holder[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return holder[0];
    }

    /** The store's error reaches the error callback; the products then come from the AIS catalogue. */
    @Test
    public void productsWithTheStoreUnavailableGiveTheStoresErrorThenTheAISCatalogue() throws Exception {
        SignedInUser.signIn("buyer@example.com");
        final Object[] products = new Object[1];
        // Details and the error go to separate holders, because this request answers through both
        // callbacks.
        AdobePayWallHelper.getInstance().requestProductData(Collections.singletonList(SKU),
                details -> products[0] = details, (AdobeCSDKException error) -> answer[0] = error);
        Object result = await();
        // String.valueOf(result) is the failure message, so a wrong answer or a timeout shows what
        // actually arrived.
        assertTrue(String.valueOf(result), result instanceof PayWallException);
        assertEquals(PayWallError.ErrorFromAppStore, ((PayWallException) result).getError());
        assertEquals(AppStoreError.AppStoreBillingUnavailable, ((PayWallException) result).getAppStoreError());

        // The second wait is for the details. The AIS source, no invalid ids and the SKU's product
        // id show that the catalogue supplied the product.
        ProductDetailsOnDemand details = (ProductDetailsOnDemand) await(products);
        assertTrue(details.getProductDetailsSources().contains(AdobePayWallHelper.ProductDetailsSource.AIS));
        assertTrue(details.getInvalidProductIds().isEmpty());
        assertEquals(SKU, details.getProductPriceDetailsMap().get(SKU).getProductDetails().getProductID());
    }

    @Test
    public void aSignedOutUserCannotPay() throws Exception {
        AdobeAuthIdentityManagementService.getSharedInstance().signOut();
        // Any set-up Activity serves as the host that makePaymentFor takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdobePayWallHelper.getInstance().makePaymentFor(activity, SKU, false,
                data -> answer[0] = data, (AdobeCSDKException error) -> answer[0] = error);
        Object result = await();
        assertTrue(String.valueOf(result), result instanceof PayWallException);
        assertEquals(PayWallError.UserNotAuthenticated, ((PayWallException) result).getError());
    }
}
