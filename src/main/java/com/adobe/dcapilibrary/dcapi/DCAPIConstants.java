/*
 * Holds the per-environment discovery Accept header values and service base URIs, plus shared
 * header tags and the numeric error codes with the messages that go with them. The two static
 * getters map a DCAPIClient.ClientEnvironments value to the matching constant. getDCAPIBaseURI
 * also lets a JVM system property replace the host for any environment.
 */
package com.adobe.dcapilibrary.dcapi;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;

public class DCAPIConstants {

    /**
     * The three Accept values differ only in the host named in the profile schema, and
     * getDiscoveryApiAcceptHeader picks one of them.
     */
    private static final String DISCOVERY_API_ACCEPT_HEADER_PROD = "application/vnd.adobe.dc+json;profile=\"https://dc-api.adobe.io/schemas/discovery_v1.json\"";
    private static final String DISCOVERY_API_ACCEPT_HEADER_DEV = "application/vnd.adobe.dc+json;profile=\"https://dc-api-dev.adobe.io/schemas/discovery_v1.json\"";
    private static final String DISCOVERY_API_ACCEPT_HEADER_STAGE = "application/vnd.adobe.dc+json;profile=\"https://dc-api-stage.adobe.io/schemas/discovery_v1.json\"";

    private static final String DCAPI_PROD_BASE_URI = "https://dc-api.adobe.io/";
    private static final String DCAPI_DEV_BASE_URI = "https://dc-api-dev.adobe.io/";
    private static final String DCAPI_STAGE_BASE_URI = "https://dc-api-stage.adobe.io/";

    private static final String DCAPI_TEST_BASE_URI = "https://dc-api-dev.adobe.io/";

    public static final String END_POINT_FOR_DICOVERY_API = "discovery";
    public static final String BEARER_TAG = "Bearer ";
    public static final String DC_API_LIBRARY_TAG = "DCAPILibraryTag";

    /**
     * Each error code from 602 upward pairs with the message constant after it. DCAPIClient
     * reports the 604 pair through its handler when the search template is missing.
     */
    public static final int SIGN_OUT_ERROR = 602;
    public static final String SIGN_OUT_MESSAGE = "The user is not signed in";
    public static final int PARSING_JSON_ERROR = 603;
    public static final String PARSING_JSON_MESSAGE = "Some error in parsing data.";

    public static final int TEMPLATE_NOT_FOUND_RESPONSE_ERROR = 604;
    public static final String TEMPLATE_NOT_FOUND_RESPONSE_MESSAGE = "Template "+" not found in discovery response";

    public static final int OPERATION_NOT_FOUND_RESPONSE_ERROR = 605;
    public static final String OPERATION_NOT_FOUND_RESPONSE_MESSAGE = "Operation "+" not found in discovery response";

    /**
     * Every enum constant has a case, so the default branch is not reached for a listed value. A
     * null environment throws NullPointerException at the switch instead.
     */
    public static String getDiscoveryApiAcceptHeader(DCAPIClient.ClientEnvironments environment) {
        switch(environment) {
            case PRODUCTION:
                return DISCOVERY_API_ACCEPT_HEADER_PROD;
            case STAGE:
                return DISCOVERY_API_ACCEPT_HEADER_STAGE;
            case DEV:
                return DISCOVERY_API_ACCEPT_HEADER_DEV;
            default:
                return null;
        }
    }

    public static String getDCAPIBaseURI(DCAPIClient.ClientEnvironments environment) {
        // a local stand-in server, when one is set, takes the place of every environment's host
        String standIn = System.getProperty("standin.server");
        // The override applies only to a non-null environment. A null one falls through to the
        // switch and throws there. The appended "/" matches the trailing slash that the built-in
        // base URIs carry.
        if (standIn != null && environment != null) {
            return standIn + "/";
        }
        switch(environment) {
            case PRODUCTION:
                return DCAPI_PROD_BASE_URI;
            case STAGE:
                return DCAPI_STAGE_BASE_URI;
            case DEV:
                return DCAPI_DEV_BASE_URI;
            default:
                return null;
        }
    }
}
