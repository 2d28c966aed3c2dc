package com.adobe.creativesdk.foundation.adobeinternal.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.spectrum.spectrumtoast.SpectrumToast;
import com.adobe.spectrum.spectrumtoast.SpectrumToastType;
import com.adobe.spectrum.spectrumtoast.ToastListener;

import java.lang.ref.WeakReference;

/**
 * Handles presenting alerts for a shared library and/or user's owned library quota exceeded error
 * This class relies on the setup of {@link AdobeLibraryOverQuotaHelper}
 */
public class AdobeLibraryOverQuotaAlertManager {
    private static final String TAG =
            AdobeLibraryOverQuotaAlertManager.class.getSimpleName();
    /**
     * 5_000 ms is 5 seconds, passed to SpectrumToast.show unless the builder overrides it.
     */
    private static final int DEFAULT_ALERT_TIMEOUT_IN_MILLISECONDS = 5_000;

    /**
     * Weak references keep the manager from holding the view or activity alive. When one is null
     * or collected, presentation falls back to the helper's top view or activity.
     */
    private final WeakReference<View> parentViewForAlertView;
    private final WeakReference<Activity> parentActivityForAlertView;
    private final boolean upgradeEnabled;
    private final AdobeLibraryOverQuotaAlertUserActionListener userActionListener;
    private final SpectrumToastType alertType;
    private final int alertTimeoutInMilliSeconds;

    /**
     * Creates an alert manager in context of the parent view and activity
     * @param parentView view to work as parent view for Spectrum Toast
     * @param parentActivity activity to work as parent in-case parentView is null
     * @param isUpgradeButtonEnabledInAlert if true upgrade button will be visible in alert view
     * @param userActionListener {@link AdobeLibraryOverQuotaAlertUserActionListener} registered to receive user events on alert
     */
    private AdobeLibraryOverQuotaAlertManager(WeakReference<View> parentView,
                                              WeakReference<Activity> parentActivity,
                                              boolean isUpgradeButtonEnabledInAlert,
                                              AdobeLibraryOverQuotaAlertUserActionListener userActionListener,
                                              SpectrumToastType alertType,
                                              int alertTimeoutInMilliSeconds) {
        this.parentViewForAlertView = parentView;
        this.parentActivityForAlertView = parentActivity;
        this.upgradeEnabled = isUpgradeButtonEnabledInAlert;
        this.userActionListener = userActionListener;
        this.alertType = alertType;
        this.alertTimeoutInMilliSeconds = alertTimeoutInMilliSeconds;
    }

    /**
     * Presents an alert for quota exceeded of shared library.
     */
    public void presentAlertForSharedLibrary() {
        presentQuotaExceededAlertForLibrary(true);
    }

    /**
     * Presents an alert for quota exceeded of user owned library.
     */
    public void presentAlertForUserOwnedLibrary() {
        presentQuotaExceededAlertForLibrary(false);
    }

    /**
     * Everything runs in a task posted to the main looper, so this method can be called from any
     * thread. Views and the shared showing flag are then touched only on the UI thread.
     */
    private void presentQuotaExceededAlertForLibrary(final boolean forSharedLibrary) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                AdobeLibraryOverQuotaHelper libraryOverQuotaHelperInstance =
                        AdobeLibraryOverQuotaHelper.getSharedInstance();

                Activity parentActivity;

                // The activity from the builder is used if it is still reachable. Otherwise the
                // helper's top activity is used, which may also be null.
                if (parentActivityForAlertView.get() == null) {
                    parentActivity = AdobeLibraryOverQuotaHelper.getSharedInstance().getTopActivity();
                } else {
                    parentActivity = parentActivityForAlertView.get();
                }

                // The view is resolved after the activity because its last fallback is that
                // activity's content view.
                final View parentView = getParentView(parentActivity);

                // With no usable parent the request is dropped. Only a debug log is written, and
                // no listener is called.
                if (parentActivity == null || parentView == null) {
                    AdobeLogger.log(Level.DEBUG, TAG,"parentView and/or parentActivity is null");
                    return;
                }

                // The toast and its message are built before the showing check. A missing
                // application context therefore throws even when the alert would be skipped.
                SpectrumToast alert = initSpectrumToast(parentActivity, parentView,
                        getToastMessage(forSharedLibrary));

                // The flag lives in the singleton helper, so at most one over-quota alert shows
                // across all managers. A request made while one is showing, or while the activity
                // is finishing, is discarded rather than queued.
                if (!libraryOverQuotaHelperInstance.isShowingLibraryOverQuotaAlert() &&
                        !parentActivity.isFinishing()) {
                    // The flag is set before show() and cleared again in onClose and when the
                    // toast view detaches.
                    libraryOverQuotaHelperInstance.setShowingLibraryOverQuotaAlert(true);
                    AdobeLogger.log(Level.DEBUG, TAG, "Launching Library Over Quota Alert");
                    alert.show(alertTimeoutInMilliSeconds);
                }
            }
        });
    }

    /**
     * Gets the parent view: {@link AdobeLibraryOverQuotaAlertManager#parentViewForAlertView} if set, otherwise
     * the top view of {@link AdobeLibraryOverQuotaHelper}. If both are null and the activity has a window,
     * the view with id android.R.id.content is searched within the activity's window.
     */
    private View getParentView(Activity activity) {
        View parentView;
        if (parentViewForAlertView.get() == null) {
            parentView = AdobeLibraryOverQuotaHelper.getSharedInstance().getTopView();
        } else {
            parentView = parentViewForAlertView.get();
        }

        // This is the last fallback: the activity window's content view, used only when the
        // activity and its window exist.
        if (parentView == null &&  (activity != null && activity.getWindow() != null) ) {
            parentView = activity.
                    getWindow().
                    getDecorView().
                    findViewById(android.R.id.content);
       }

        return parentView;
    }
    

    private String getToastMessage(boolean forSharedLibrary) {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        if (context == null) {
            // Fails fast when no application context has been registered, since the message
            // strings come from it.
            throw new IllegalStateException("Context should not be null");
        }
        return (forSharedLibrary ? context.getString(R.string.quota_exceeded_message_for_shared_library)
                : context.getString(R.string.quota_exceeded_message_for_owned_library));
    }

    private SpectrumToast initSpectrumToast(Activity activity, View parentView, String toastMsg) {
        SpectrumToast toast = new SpectrumToast(parentView, activity, toastMsg);
        toast.setType(alertType);
        if (upgradeEnabled) {
            toast.setActionButtonText(AdobeCommonApplicationContextHolder
                    .getSharedApplicationContextHolder().getApplicationContext()
                    .getString(R.string.upgrade_button));
            toast.dismissActionButton(false);
        }
        // The attach listener drives the display and dismiss notifications. It also clears the
        // showing flag however the toast goes away, including on timeout.
        toast.getToastView().addOnAttachStateChangeListener(getToastAttachmentStateListener());
        toast.setToastListener(getSpectrumToastListener(toast));
        return toast;
    }

    private ToastListener getSpectrumToastListener(final SpectrumToast toast) {
        return new ToastListener() {
            @Override
            public void onClose() {
                AdobeLogger.log(Level.DEBUG, TAG, "Toast closed");
                // The toast is dismissed before the user listener is told, and the showing flag is
                // cleared last.
                toast.dismiss();
                userActionListener.onCloseButtonClicked();
                AdobeLibraryOverQuotaHelper.getSharedInstance().setShowingLibraryOverQuotaAlert(false);
            }

            @Override
            public void onActionButtonClicked() {
                AdobeLogger.log(Level.DEBUG, TAG, "Action button clicked");
                // An upgrade click neither dismisses the toast nor clears the showing flag here.
                userActionListener.onUpgradeButtonClicked();
            }
        };
    }

    private View.OnAttachStateChangeListener getToastAttachmentStateListener() {
        return new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AdobeLogger.log(Level.DEBUG, TAG, "Toast attached to window");
                notifyAlertDisplayListeners();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AdobeLogger.log(Level.DEBUG, TAG, "Toast detached from window");
                // Detaching is the one path that also covers a timed-out toast, so the flag is
                // cleared here to let the next alert show.
                AdobeLibraryOverQuotaHelper.getSharedInstance().setShowingLibraryOverQuotaAlert(false);
                notifyAlertDismissListeners();
            }
        };
    }

    private void notifyAlertDisplayListeners() {
        // The loop runs over a copy of the listeners, so a listener may register or unregister
        // during the notification.
        for (AdobeLibraryOverQuotaAlertViewStateChangeListener listener :
                AdobeLibraryOverQuotaHelper.getSharedInstance().getAlertViewStateChangeListeners()) {
            listener.onDisplayed();
        }
    }

    private void notifyAlertDismissListeners() {
        for (AdobeLibraryOverQuotaAlertViewStateChangeListener listener :
                AdobeLibraryOverQuotaHelper.getSharedInstance().getAlertViewStateChangeListeners()) {
            listener.onDismissed();
        }
    }

    /**
     * Interface to implement to receives callbacks on different times related to alert view.
     */
    public interface AdobeLibraryOverQuotaAlertViewStateChangeListener {
        void onDisplayed();
        void onDismissed();
    }

    /**
     * Interface to implement to receive user action events on displayed alert
     */
    public interface AdobeLibraryOverQuotaAlertUserActionListener {
        void onUpgradeButtonClicked();
        void onCloseButtonClicked();
    }

    /**
     * Builder class for building {@link AdobeLibraryOverQuotaAlertManager}
     */
    public static class Builder {
        private final WeakReference<View> parentViewForAlertView;
        private final WeakReference<Activity> parentActivityForAlertView;
        private final boolean enableUpgradeButtonInAlert;
        private final AdobeLibraryOverQuotaAlertUserActionListener userActionListener;
        private SpectrumToastType alertType;
        private int alertTimeoutInMilliSeconds;

        /**
         * @param parentView Must be non-null, optional if Activity parameter non-null
         * @param parentActivity Must be non-null, optional if parentView parameter non-null
         */
        public Builder(View parentView, Activity parentActivity, boolean enableUpgradeButtonInAlert,
                       AdobeLibraryOverQuotaAlertUserActionListener userActionListener) {

            // At least one of them should be non-null
            this.parentActivityForAlertView = new WeakReference<>(parentActivity);
            // Null arguments are wrapped as well. get() then returns null, and the helper's top
            // view or activity is used when the alert is presented.
            this.parentViewForAlertView = new WeakReference<>(parentView);

            this.enableUpgradeButtonInAlert = enableUpgradeButtonInAlert;
            this.userActionListener = userActionListener;

            // set default alert type
            this.alertType = SpectrumToastType.NEGATIVE;
            this.alertTimeoutInMilliSeconds = DEFAULT_ALERT_TIMEOUT_IN_MILLISECONDS;
        }

        /**
         * Set an alert type for the alert that will be presented, default is {@link SpectrumToastType#NEGATIVE}
         */
        public Builder withAlertType(SpectrumToastType alertType) {
            this.alertType = alertType;
            return this;
        }

        /**
         * Set alert timeout in milliseconds for the alert that will be presented,
         * default is {@link AdobeLibraryOverQuotaAlertManager#DEFAULT_ALERT_TIMEOUT_IN_MILLISECONDS} ~ 5 seconds
         */
        public Builder withAlertTimeout(int alertTimeoutInMilliSeconds) {
            // The value is passed unchanged to SpectrumToast.show, with no range check here.
            this.alertTimeoutInMilliSeconds = alertTimeoutInMilliSeconds;
            return this;
        }

        public AdobeLibraryOverQuotaAlertManager build() {
            return new AdobeLibraryOverQuotaAlertManager(
                    parentViewForAlertView,
                    parentActivityForAlertView,
                    enableUpgradeButtonInAlert,
                    userActionListener,
                    alertType,
                    alertTimeoutInMilliSeconds);
        }
    }
}
