/*
 * Lazily creates a single shared DCAPIClient, which callers reach through
 * getInstance().getDCAPIClient(). The client is built with a callback object that pulls its
 * settings from other singletons whenever it is invoked. The application context comes from
 * SVContext, the environment and client ID from SVServicesAccount, the access token from
 * SVGetAccessTokenTask, and the user agent and API client ID from SVContext's static getters.
 */
package com.adobe.libs.services.utils;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVGetAccessTokenTask;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;

import java.io.IOException;

public class SVDCApiClientHelper {

    private static SVDCApiClientHelper sInstance;
    private DCAPIClient mDCAPIClient;

    public static SVDCApiClientHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two racing threads from both constructing it.
        if (sInstance == null) {
            synchronized (SVDCApiClientHelper.class) {
                if (sInstance == null) {
                    sInstance = new SVDCApiClientHelper();
                }
            }
        }
        return sInstance;
    }

    private SVDCApiClientHelper() {
        mDCAPIClient = new DCAPIClient(new DCAPIClient.DCAPIClientInterface() {

            @Override
            public Context getContext() {
                return SVContext.getInstance().getAppContext();
            }

            @Override
            public DCAPIClient.ClientEnvironments getEnvironment() {
                // Stays null if the master URI matches none of the three keys. A String switch
                // uses equals, and switching on a null String throws NullPointerException.
                DCAPIClient.ClientEnvironments environment = null;
                switch (SVServicesAccount.getInstance().getMasterURI()) {
                    case SVConstants.MASTER_URI_KEY_STAGE:
                        environment = DCAPIClient.ClientEnvironments.STAGE;
                        break;
                    case SVConstants.MASTER_URI_KEY_PROD:
                        environment = DCAPIClient.ClientEnvironments.PRODUCTION;
                        break;
                    case SVConstants.MASTER_URI_KEY_TEST:
                        environment = DCAPIClient.ClientEnvironments.DEV;
                        break;
                }
                return environment;
            }

            @Override
            public String getClientId() {
                return SVServicesAccount.getInstance().getActiveClientID();
            }

            @Override
            public String getAccessToken() throws IOException, ServiceThrottledException {
                return SVGetAccessTokenTask.INSTANCE.getAccessToken();
            }

            @Override
            public String getUserAgent() {
                return SVContext.getServerApiUserAgent();
            }

            @Override
            public String getXAPIClientID() {
                return SVContext.getServerApiClientId();
            }
        });
    }
    public DCAPIClient getDCAPIClient() {
        return mDCAPIClient;
    }
}
