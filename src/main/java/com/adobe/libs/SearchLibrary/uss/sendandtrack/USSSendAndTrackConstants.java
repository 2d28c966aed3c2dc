/*
 * Holds the base address that send-and-track search requests are built on, as one shared constant.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack;

public class USSSendAndTrackConstants
{
    public static final String USS_SEND_AND_TRACK_BASE_URI = "https://api-gateway-ue1.example/generic-proxy/search-fac-dev.example/universal-search-stock/v2/search";
}
