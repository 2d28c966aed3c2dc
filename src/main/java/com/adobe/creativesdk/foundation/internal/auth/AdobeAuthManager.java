/*
 * Connects the SDK's local notification center to the login and logout clients registered here.
 * The single eagerly created instance subscribes in its constructor to the login, logout and
 * paywall notifications, and each one is fanned out to every client registered at that moment.
 * Clients are kept in copy-on-write lists, so a client can register from any thread while a
 * notification is being delivered; the running loop keeps the list as it was when the loop
 * started.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.paywall.PayWallData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's login, logout and paywall notifications to the registered login and logout clients.
 */
public class AdobeAuthManager {
    private static final AdobeAuthManager sShared = new AdobeAuthManager();
    /**
     * Login clients get both sign-in results and paywall data; logout clients only get logout
     * events.
     */
    private final List<IAdobeAuthLoginObserver> mLoginClients = new CopyOnWriteArrayList<>();
    private final List<IAdobeAuthLogoutObserver> mLogoutClients = new CopyOnWriteArrayList<>();

    public static AdobeAuthManager sharedAuthManager() {
        return sShared;
    }

    private AdobeAuthManager() {
        AdobeLocalNotificationCenter center = AdobeLocalNotificationCenter.getDefaultNotificationCenter();
        center.addObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // The login notification's info map carries an Error entry only on failure; a
                // non-null value is cast to AdobeAuthException and sent to onError, and otherwise
                // each client gets the user profile from the identity service.
                Object error = ((AdobeNotification) data).getInfo().get(AdobeNotification.Error);
                for (IAdobeAuthLoginObserver client : mLoginClients) {
                    if (error != null) client.onError((AdobeAuthException) error);
                    else client.onSuccess(AdobeAuthIdentityManagementService.getSharedInstance().getUserProfile());
                }
            }
        });
        center.addObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // The logout notification's data is not read; every logout client gets onSuccess,
                // and nothing in this class ever calls onError.
                for (IAdobeAuthLogoutObserver client : mLogoutClients) client.onSuccess();
            }
        });
        center.addObserver(AdobeInternalNotificationID.AdobePayWallDataNotification, new Observer() {
            @Override
            public void update(Observable o, Object data) {
                Object payWallData = ((AdobeNotification) data).getInfo().get(AdobeNotification.PayWallData);
                // Paywall data goes to the PayWallData overload of onSuccess on login clients, and
                // is passed even when the entry is missing and the value is null.
                for (IAdobeAuthLoginObserver client : mLoginClients) client.onSuccess((PayWallData) payWallData);
            }
        });
    }

    public void registerLoginClient(IAdobeAuthLoginObserver client) {
        // A client already in the list (by equals) is skipped, so it gets one callback per
        // notification, not one per registration.
        if (!mLoginClients.contains(client)) mLoginClients.add(client);
    }

    public void registerLogoutClient(IAdobeAuthLogoutObserver client) {
        if (!mLogoutClients.contains(client)) mLogoutClients.add(client);
    }

    public String getClientID() {
        return AdobeAuthIdentityManagementService.getSharedInstance().getClientID();
    }

    public String getAdobeID() {
        return AdobeAuthKeychain.getSharedKeychain().getAdobeID();
    }
}
