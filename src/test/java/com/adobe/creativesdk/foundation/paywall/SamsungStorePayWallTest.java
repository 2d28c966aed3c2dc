/*
 * Runs AdobePayWallHelper with the Samsung store selected. setUp installs a package named
 * com.sec.android.app.samsungapps, adds an account of type com.osp.app.signin and signs the user
 * in. One test lists the SKU with the store's price, waits until PayWallController holds the SKU
 * after AIS validation, and then buys. The purchase ends as a user cancel, and no purchased
 * product id is saved. The other test restores purchases and finds none. await reads answer and
 * then clears it, so the same slot serves successive calls within a test.
 */
package com.adobe.creativesdk.foundation.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.creativesdk.foundation.SignedInUser;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthKeychain;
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

/** The paywall on a device with the Samsung store, whose stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SamsungStorePayWallTest {
    private static final String SKU = "com.adobe.reader.pdfpack.android.1month";
    private final Object[] answer = new Object[1];
    /**
     * Keeps the first product answer, so later details callbacks can be told apart and ignored.
     */
    private final Object[] products = new Object[1];

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(app, "FillSign1",
                PayWallController.AppStoreName.SAMSUNG, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
        PackageInfo galaxyStore = new PackageInfo();
        galaxyStore.packageName = "com.sec.android.app.samsungapps";
        // installPackage on the shadow package manager makes the store's package appear installed.
        shadowOf(app.getPackageManager()).installPackage(galaxyStore);
        // Adds a device account of the store's account type, under the same name as the signed-in
        // user.
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.osp.app.signin"));
        SignedInUser.signIn("buyer@example.com");
    }

    @After
    public void leaveThePayWall() {
        AdobePayWallHelper.getInstance().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Object result = answer[0];
        // Clearing the slot makes the next await wait for a new answer instead of returning this
        // one.
        answer[0] = null;
        return result;
    }

    @Test
    public void productsAreListedWithTheStoresPricesAndABuyEndsUnpaid() throws Exception {
        AdobePayWallHelper.getInstance().requestProductData(Collections.singletonList(SKU),
                details -> { if (products[0] == null) products[0] = answer[0] = details; }, (AdobeCSDKException error) -> answer[0] = error);
        ProductDetailsOnDemand listed = (ProductDetailsOnDemand) await();
        assertEquals("$9.99", listed.getProductPriceDetailsMap().get(SKU).getAppStoreProductDetails().getPriceString());
        long end = System.currentTimeMillis() + 20000;
        // The listed answer can arrive before AIS validation fills this map, so the test waits up
        // to another 20 seconds for the SKU before buying.
        while (!PayWallController.getInstance().getAppStoreProductDetailsMapAfterAISValidation().containsKey(SKU) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdobePayWallHelper.getInstance().makePaymentFor(activity, SKU, false,
                data -> answer[0] = data, (AdobeCSDKException error) -> answer[0] = error);
        PayWallException unpaid = (PayWallException) await();
        assertEquals(PayWallError.ErrorFromAppStore, unpaid.getError());
        // The store's unpaid answer arrives as an ErrorFromAppStore PayWallException whose store
        // error is AppStoreUserCanceled.
        assertEquals(AppStoreError.AppStoreUserCanceled, unpaid.getAppStoreError());
        // No CurrentPurchasedProductId key is left in the keychain, so nothing was recorded as
        // bought.
        assertNull(AdobeAuthKeychain.getSharedKeychain().findKey("CurrentPurchasedProductId"));
    }

    @Test
    public void restoreFindsNothingOwned() throws Exception {
        AdobePayWallHelper.getInstance().restorePurchase(data -> answer[0] = data, (AdobeCSDKException error) -> answer[0] = error);
        PayWallException nothing = (PayWallException) await();
        // The description is also the assert message, so a different reason shows up in the
        // failure.
        assertTrue(nothing.getDescription(), nothing.getDescription().contains("Manual restore with no purchase"));
    }
}
