/*
 * Checks token-leak prevention end to end. After SDK initialisation and WorkManager startup, the
 * session must have one unfinished job. A fetch must ask the server for the policy exactly once,
 * after which the manager allows the token for one host and refuses another. A second fetch while
 * the policy is fresh must answer without a new request, as counted by
 * CsdkRoutes.policyRequests().
 */
package com.adobe.creativesdk.foundation.adobeinternal.tokenleak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;

import standin.CsdkRoutes;
import standin.StandInServer;

/** Token-leak prevention: the refresh is scheduled, the policy is fetched, kept while fresh, and decides per host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeTokenLeakPreventionTest {

    /**
     * Polls for up to 400 rounds of 25 ms, about 10 seconds, running main-looper tasks each round
     * and sleeping so background threads can progress. Fails if the condition is still false at
     * the end.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void thePolicyIsFetchedOnceWhileFreshAndAnswersPerHost() throws Exception {
        StandInServer.start();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(), null,
                PayWallController.AppStoreName.ANDROID, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
        // Android creates the manifest's startup provider, which starts WorkManager
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.adobe.fas.androidx-startup");
        // Counted after setup, so requests made during initialisation don't upset the before + 1
        // checks.
        int before = CsdkRoutes.policyRequests();
        AdobeTokenLeakPreventionManager manager = AdobeTokenLeakPreventionManager.getInstance();
        // the session schedules its periodic refresh with WorkManager
        java.util.List<androidx.work.WorkInfo> work = androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(AdobeTokenLeakPreventionSession.class.getSimpleName()).get();
        // Exactly one job under the session's simple class name, still enqueued or running.
        assertEquals(1, work.size());
        assertFalse(work.get(0).getState().isFinished());

        // what the worker runs: the policy is asked for and decides per host
        final int[] answers = {0};
        // Errors are ignored, so a failed fetch shows up only as idleUntil timing out.
        AdobeTokenLeakPreventionSession.getSharedSession().fetchIncludedDomains(domains -> answers[0]++, error -> { });
        idleUntil(() -> answers[0] == 1);
        assertEquals(before + 1, CsdkRoutes.policyRequests());
        // The decision is per host: the storage host gets the token, and the unrelated host
        // doesn't.
        assertTrue(manager.shouldAppendToken(new URL("https://cc-api-storage.adobe.io/files")));
        assertFalse(manager.shouldAppendToken(new URL("https://tracker.example.com/collect")));

        // asked again while the policy is fresh, the kept answer serves and the server is not asked
        AdobeTokenLeakPreventionSession.getSharedSession().fetchIncludedDomains(domains -> answers[0]++, error -> { });
        idleUntil(() -> answers[0] == 2);
        // The request count is unchanged, so the second answer came from the kept policy.
        assertEquals(before + 1, CsdkRoutes.policyRequests());
    }
}
