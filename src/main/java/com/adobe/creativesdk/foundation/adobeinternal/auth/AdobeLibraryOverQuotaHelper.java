/*
 * Keeps the shared state behind the quota alerts: a flag saying whether an over-quota alert is on
 * screen, weak references to a fallback activity and view, and a thread-safe set of display
 * listeners. AdobeLibraryOverQuotaAlertManager falls back to getTopActivity and getTopView when
 * its own references are empty. It checks and sets the flag before showing a toast, clears it when
 * the toast closes or detaches, and notifies a copy of the listener set. The activity and view
 * setters must run on the main thread.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Helper class to manage contextual information around {@link AdobeLibraryOverQuotaAlertManager}. This is a
 * singleton.
 */
public class AdobeLibraryOverQuotaHelper {
    /**
     * A copy-on-write set lets listeners be added or removed while a notification loop is running,
     * and adding the same listener twice keeps only one entry.
     */
    private final CopyOnWriteArraySet<AdobeLibraryOverQuotaAlertManager.AdobeLibraryOverQuotaAlertViewStateChangeListener>
            alertViewStateChangeListeners =
            new CopyOnWriteArraySet<>();
    /**
     * Set to true just before a toast is shown and reset to false when it closes or detaches, so a
     * second alert is skipped while one is already up.
     */
    private boolean isShowingLibraryOverQuotaAlert;
    private WeakReference<Activity> activity;
    private WeakReference<View> view;
    private static AdobeLibraryOverQuotaHelper instance;
    private static final String TAG = AdobeLibraryOverQuotaHelper.class.getSimpleName();

    /**
     * Empty weak references make getTopActivity and getTopView return null, rather than throw,
     * before any setter has run.
     */
    private AdobeLibraryOverQuotaHelper() {
        this.activity = new WeakReference<>(null);
        this.view = new WeakReference<>(null);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdobeLibraryOverQuotaHelper getSharedInstance() {
        if (instance == null) {
            instance = new AdobeLibraryOverQuotaHelper();
        }
        return instance;
    }

    /**
     * MUST be set from UI thread
     */
    public void setActivity(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("setActivity() MUST be called from UI thread");
        }
        this.activity = new WeakReference<>(activity);
    }

    /**
     * MUST be set from UI thread
     * Can hold the content view of the current activity.
     */
    public void setView(View view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("setView() MUST be called from UI thread");
        }
        this.view = new WeakReference<>(view);
    }

    Activity getTopActivity() {
        return activity.get();
    }

    View getTopView() {
        return view.get();
    }

    public void addAlertViewStateChangeListener(AdobeLibraryOverQuotaAlertManager.AdobeLibraryOverQuotaAlertViewStateChangeListener
                                                         alertViewStateChangeListener) {
        alertViewStateChangeListeners.add(alertViewStateChangeListener);
    }

    public void removeAlertViewStateChangeListener(AdobeLibraryOverQuotaAlertManager.AdobeLibraryOverQuotaAlertViewStateChangeListener
                                                            alertViewStateChangeListener) {
        alertViewStateChangeListeners.remove(alertViewStateChangeListener);
    }

    Set<AdobeLibraryOverQuotaAlertManager.AdobeLibraryOverQuotaAlertViewStateChangeListener> getAlertViewStateChangeListeners() {
        // Returns a new HashSet so callers iterate a snapshot that later add or remove calls do
        // not change.
        return new HashSet<>(alertViewStateChangeListeners);
    }

    boolean isShowingLibraryOverQuotaAlert() {
        AdobeLogger.log(Level.DEBUG, TAG,  "Library Over Quota Alert is being shown : " + this.isShowingLibraryOverQuotaAlert);
        return isShowingLibraryOverQuotaAlert;
    }

    void setShowingLibraryOverQuotaAlert(boolean isShowingLibraryOverQuotaAlert) {
        this.isShowingLibraryOverQuotaAlert = isShowingLibraryOverQuotaAlert;
    }

}
