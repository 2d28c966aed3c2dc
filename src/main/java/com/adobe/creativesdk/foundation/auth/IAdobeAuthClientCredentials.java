package com.adobe.creativesdk.foundation.auth;

/**
 * Interface used to provide the client credentials to the library. Apps may choose to implement the
 * IAdobeAuthClientCredentials interface in any class to provide the necessary information.
 */
public interface IAdobeAuthClientCredentials {
    /**
     * Returns the client ID for the application.
     *
     * @return The client ID value for the application.
     */
    public String getClientID();
    /**
     * Returns the client secret for the application.
     *
     * @return The client secret value for the application.
     */
    public String getClientSecret();

    /**
     * Returns the redirect URI for the application.
     * 
     * @return The redirect URI for the application.
     */
    public String getRedirectURI();

    /**
     * Returns the list of additional scopes that are to be requested for this application.
     *
     * @return The list of scopes that are to be requested by the application.
     */
    public String[] getAdditionalScopesList();

}
