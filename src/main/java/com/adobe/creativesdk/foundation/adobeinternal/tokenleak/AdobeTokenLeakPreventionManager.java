package com.adobe.creativesdk.foundation.adobeinternal.tokenleak;

import com.adobe.creativesdk.foundation.adobeinternal.tokenleak.dao.AdobeFilteredDomains;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is the entry point for the all the util functions for the token leak prevention feature.
 */

public class AdobeTokenLeakPreventionManager {
    private static final String TAG = AdobeTokenLeakPreventionManager.class.getSimpleName();
    /**
     * Holds the singleton. It is read without the class lock, and AtomicReference makes the
     * instance set below visible to those unlocked reads.
     */
    private static final AtomicReference<AdobeTokenLeakPreventionManager> tokenLeakPreventionManager = new AtomicReference<>();
    /**
     * Each method reads whichever session is current at call time, so a session swapped in later
     * applies to every following call.
     */
    private final AtomicReference<AdobeTokenLeakPreventionSession> tokenLeakPreventionSession = new AtomicReference<>();

    private AdobeTokenLeakPreventionManager() {
        tokenLeakPreventionSession.set(AdobeTokenLeakPreventionSession.getSharedSession());
    }

    /**
     * Returns the static singleton instance of AdobeTokenLeakPreventionManager
     *
     * @return static singleton AdobeTokenLeakPreventionManager
     */
    public static AdobeTokenLeakPreventionManager getInstance() {
        // Lazy instantiation with double-checked locking
        if (tokenLeakPreventionManager.get() == null) {
            synchronized (AdobeTokenLeakPreventionManager.class) {
                // Checked again under the class lock so that two threads that both saw null cannot
                // create two instances.
                if (tokenLeakPreventionManager.get() == null) {
                    tokenLeakPreventionManager.set(new AdobeTokenLeakPreventionManager());
                }
            }
        }
        return tokenLeakPreventionManager.get();
    }

    /**
     * Returns the filtered domains of the current token leak prevention session
     *
     * @return The filtered domains
     */
    public AdobeFilteredDomains getFilteredDomains() {
        return tokenLeakPreventionSession.get().getFilteredDomains();
    }

    /**
     * Tell if an IMS token should be appended to the given URL.
     * The decision is delegated to the current session.
     *
     * @param url given URL to find token to append
     * @return false if the URL is null, otherwise the session's decision
     */
    public boolean shouldAppendToken (URL url) {
        // The short-circuit keeps a null URL from ever reaching the session.
        return url != null && tokenLeakPreventionSession.get().shouldAppendToken(url);
    }

    public void setTestingInProgressByCSDK(boolean testingInProgress) {
        // The current session is replaced by the one the static call returns, so later calls go
        // through it.
        tokenLeakPreventionSession.set(AdobeTokenLeakPreventionSession.setTestingInProgressByCSDK(testingInProgress));
    }

    public boolean isTestingInProgressByCSDK() {
        return tokenLeakPreventionSession.get().isTestingInProgressByCSDK();
    }

    // Visible for testing
    void setTokenLeakPreventionSessionForTesting(AdobeTokenLeakPreventionSession session) {
        this.tokenLeakPreventionSession.set(session);
    }
}
