/*
 * An immutable holder, filled once through the constructor and read back through getters.
 * getEnvironment is what SASConstants uses to choose the sign search address.
 */
package com.adobe.libs.SearchLibrary;

/** What the app tells the search library about itself: environment, client ids and user agent. */
public class SLSearchClientDataModel {
    /**
     * Chooses between the production and stage addresses. SASConstants treats every value other
     * than PRODUCTION as stage.
     */
    private final SLSearchClient.ClientEnvironments mEnvironment;
    private final String mClientID;
    private final String mClientSecret;
    private final String mClientUserAgent;
    private final String mXAPIClientID;

    /**
     * Arguments are stored as given, with no null or blank check, so a null shows up only where a
     * getter's value is used.
     */
    public SLSearchClientDataModel(SLSearchClient.ClientEnvironments environment, String clientID, String clientSecret,
                                   String clientUserAgent, String xAPIClientID) {
        mEnvironment = environment;
        mClientID = clientID;
        mClientSecret = clientSecret;
        mClientUserAgent = clientUserAgent;
        mXAPIClientID = xAPIClientID;
    }

    public SLSearchClient.ClientEnvironments getEnvironment() {
        return mEnvironment;
    }

    public String getClientID() {
        return mClientID;
    }

    public String getClientUserAgent() {
        return mClientUserAgent;
    }

    public String getXAPIClientID() {
        return mXAPIClientID;
    }
}
