/*
 * Bridges the local notification center to a screen's callback. follow adds or removes one shared
 * Observer for four notification IDs. The lifecycle methods switch that on or off, and the
 * observer maps each notification to an AdobeAuthStatus or to the paywall overload of the
 * callback.
 */
package com.adobe.creativesdk.foundation.auth;

import android.os.Bundle;

import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.paywall.PayWallData;

import java.util.Observable;
import java.util.Observer;

/**
 * Follows the auth session for a screen while it is active (created, started or resumed, until paused, stopped or
 * destroyed): reports sign-in, failed sign-in, sign-out, continuable events and paywall data to its callback.
 */
public class AdobeAuthSessionHelper {

    public enum AdobeAuthStatus {
        AdobeAuthLoggedIn,
        AdobeAuthLoginAttemptFailed,
        AdobeAuthContinuableEvent,
        AdobeAuthLoggedOut
    }

    public interface IAdobeAuthStatusCallback {
        void call(AdobeAuthStatus status, AdobeAuthException e);

        void call(PayWallData payWallData);
    }

    private final IAdobeAuthStatusCallback mCallback;
    private final Observer mObserver = new Observer() {
        @Override
        public void update(Observable o, Object data) {
            AdobeNotification n = (AdobeNotification) data;
            // The info map must hold an AdobeAuthException, or nothing, under Error; any other
            // type fails the cast.
            AdobeAuthException error = (AdobeAuthException) n.getInfo().get(AdobeNotification.Error);
            if (n.getId() == AdobeInternalNotificationID.AdobeAuthLoginNotification) {
                // A login notification without an error means signed in. With an error, it reports
                // a failed attempt and passes that error on.
                mCallback.call(error == null ? AdobeAuthStatus.AdobeAuthLoggedIn : AdobeAuthStatus.AdobeAuthLoginAttemptFailed, error);
            } else if (n.getId() == AdobeInternalNotificationID.AdobeAuthLogoutNotification) {
                mCallback.call(AdobeAuthStatus.AdobeAuthLoggedOut, null);
            } else if (n.getId() == AdobeInternalNotificationID.AdobeAuthContiuableEventNotification) {
                mCallback.call(AdobeAuthStatus.AdobeAuthContinuableEvent, error);
            } else {
                // Among the followed IDs, only the paywall notification reaches this branch. Its
                // info is expected to hold PayWallData.
                mCallback.call((PayWallData) n.getInfo().get(AdobeNotification.PayWallData));
            }
        }
    };

    public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback) {
        mCallback = callback;
    }

    /**
     * Registers or unregisters the same mObserver for all four IDs. Because of this, the observer
     * must stay one field instance and not be rebuilt per call.
     */
    private void follow(boolean on) {
        AdobeLocalNotificationCenter center = AdobeLocalNotificationCenter.getDefaultNotificationCenter();
        for (AdobeInternalNotificationID id : new AdobeInternalNotificationID[]{
                AdobeInternalNotificationID.AdobeAuthLoginNotification, AdobeInternalNotificationID.AdobeAuthLogoutNotification,
                AdobeInternalNotificationID.AdobeAuthContiuableEventNotification, AdobeInternalNotificationID.AdobePayWallDataNotification}) {
            if (on) center.addObserver(id, mObserver);
            else center.removeObserver(id, mObserver);
        }
    }

    /**
     * onCreate, onStart and onResume register, while onPause, onStop and onDestroy unregister.
     * Callbacks therefore arrive only between a start-type call and the next stop-type call.
     */
    public void onCreate(Bundle savedInstanceState) {
        follow(true);
    }

    public void onStart() {
        follow(true);
    }

    public void onResume() {
        follow(true);
    }

    public void onPause() {
        follow(false);
    }

    public void onStop() {
        follow(false);
    }

    /** The SDK's sign-in screen reports its outcome as a login notification, so its result needs nothing here. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public void onDestroy() {
        follow(false);
    }
}
