/*
 * Keeps one process-wide GoogleApiClient for Google sign-in and uses it to connect, disconnect and
 * sign out of the Google account. createGoogleApiClient must run first, because connect,
 * disconnect and signOutGoogleAccount do nothing while the client is null. Each connect or
 * disconnect call registers a one-shot listener that passes the client's connection events on to
 * the caller's SVGoogleConnectionCallBack. signOutGoogleAccount uses this to connect first when
 * needed, then issues the sign-out.
 */
package com.adobe.libs.services.auth;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.services.utils.SVUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Holds one GoogleApiClient, built for the latest activity that asked for it and reused for
 * connect, disconnect and Google sign-out.
 */
public class SVGoogleLoginController {
    private static final String TAG = "SVGoogleLoginController";
    /**
     * Volatile so that a thread reading a non-null value from the unlocked first check also sees
     * the fully constructed instance.
     */
    private static volatile SVGoogleLoginController sSharedInstance;
    /**
     * Stays null until createGoogleApiClient runs, and is replaced whenever a different activity
     * asks for a client.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Private so that getSharedInstance is the only way to get an instance.
     */
    private SVGoogleLoginController() {
    }

    public static SVGoogleLoginController getSharedInstance() {
        // Two null checks to avoid locking if the instance is already created
        if (sSharedInstance == null) {
            synchronized (SVGoogleLoginController.class) {
                // Checked again inside the lock because two threads can both pass the outer check,
                // and only the first one to get the lock may construct.
                if (sSharedInstance == null) {
                    sSharedInstance = new SVGoogleLoginController();
                }
            }
        }
        return sSharedInstance;
    }


    public GoogleApiClient createGoogleApiClient(AppCompatActivity appCompatActivity) {
        // The options are built on every call but are only used when a new client is built.
        GoogleSignInOptions googleSignInOptions = getGoogleSignInOptions();
        // A call from another activity builds a new client bound to that activity; a call from the
        // activity the client is bound to returns it unchanged.
        if (mGoogleApiClient == null || mGoogleApiClient.getContext() != appCompatActivity) {
            mGoogleApiClient = new GoogleApiClient.Builder(appCompatActivity)
                    .enableAutoManage(appCompatActivity /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            BBLogUtils.logFlow(TAG + "Connection Failed " + connectionResult.getErrorMessage());
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();
        }
        return mGoogleApiClient;
    }

    public void connect(SVGoogleConnectionCallBack googleConnectionCallback){
        if (mGoogleApiClient != null) {
            // The listener is registered before connect() so an onConnected delivered straight
            // away is not missed. Each call adds one more listener, which is removed once it has
            // seen the client connect.
            listenGoogleConnection(googleConnectionCallback);
            mGoogleApiClient.connect();
        }
    }

    /**
     * Registers a listener the same way connect does, and that listener is removed only after it
     * sees an onConnected.
     */
    public void disconnect(SVGoogleConnectionCallBack googleConnectionCallback){
        if (mGoogleApiClient != null) {
            listenGoogleConnection(googleConnectionCallback);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * If the client is already connected, it signs out at once. Otherwise it connects and signs
     * out from the onConnected callback. A suspension is only logged, and nothing happens while
     * the client is null.
     */
    public void signOutGoogleAccount() {
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                connect(new SVGoogleConnectionCallBack() {
                    @Override
                    public void onConnected() {
                        SVUtils.logit(TAG + " onConnected ");
                        signOutGoogle();
                    }

                    @Override
                    public void onSuspended() {
                        SVUtils.logit(TAG + " onSuspended ");
                    }
                });
            } else {
                signOutGoogle();
            }
        }
    }

    /**
     * The listener removes itself on its first onConnected, so it reports at most one connection.
     * A suspension leaves it registered, so it can still report a later reconnect.
     */
    private void listenGoogleConnection(SVGoogleConnectionCallBack googleConnectionCallback) {
        if(mGoogleApiClient != null) {
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    // Unregistering before the caller's callback runs means a callback that calls
                    // connect again does not fire this listener a second time.
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                    googleConnectionCallback.onConnected();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    googleConnectionCallback.onSuspended();
                }
            });
        }
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        // Asks for an ID token for the account's Google Android client ID and for the email, on
        // top of the default sign-in scopes.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SVServicesAccount.getInstance().getGoogleAndroidClientId())
                .requestEmail()
                .build();
    }

    private void signOutGoogle() {
        // The sign-out is only issued on a connected client, which is the case on the onConnected
        // path from signOutGoogleAccount.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The sign-out result is only logged.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            SVUtils.logit(TAG + "Successfully logged out from Google account " + status.getStatus().toString());
                        }
                    }
            );
        }
    }
}
