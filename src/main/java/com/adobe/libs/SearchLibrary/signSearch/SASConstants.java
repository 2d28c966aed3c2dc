/*
 * Builds the base address for sign search calls. A set standin.server system property wins, with
 * /sign/search/ appended. Otherwise the search client's environment picks the production or stage
 * address.
 */
package com.adobe.libs.SearchLibrary.signSearch;

import com.adobe.libs.SearchLibrary.SLSearchClient;

/** Where sign search is asked. */
class SASConstants {
    static String getSignSearchBaseURI() {
        // a local stand-in server, when one is set, takes the place of the gateway
        String standIn = System.getProperty("standin.server");
        // The property value is used as given, with no check of its form.
        if (standIn != null) {
            return standIn + "/sign/search/";
        }
        SLSearchClient.ClientEnvironments environment = SLSearchClient.getInstance().getClientInterface().getSearchClientDataModel().getEnvironment();
        // Every environment except PRODUCTION maps to the stage address.
        return environment == SLSearchClient.ClientEnvironments.PRODUCTION
                ? SLSearchClient.SignEnvironments.PRODUCTION.getBaseURI() : SLSearchClient.SignEnvironments.STAGE.getBaseURI();
    }
}
