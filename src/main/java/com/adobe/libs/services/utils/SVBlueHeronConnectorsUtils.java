/*
 * Static helpers for connector accounts: one reloads the cached connector list, and the other
 * fills a connector placeholder in a display string.
 */
package com.adobe.libs.services.utils;

import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.blueheron.SVBlueHeronConnectorAccountManager;

public class SVBlueHeronConnectorsUtils
{
    public static void loadConnectorsInfoFromCache()
    {
        SVBlueHeronConnectorAccountManager.getInstance().loadConnectorAccountsListFromCache();
    }

    public static String getStringForConnector( String stringWithCustomTag, String customTag )
    {
        String connectorsAggregatedName
                = SVServicesAccount.getInstance().getAcrobatDotComLabel();

        if ( stringWithCustomTag != null )
        {
            // Each "$CONNECTOR_NAME$" occurrence is replaced with the account label; a null input
            // string returns null instead of throwing.
            return stringWithCustomTag.replace( "$CONNECTOR_NAME$", connectorsAggregatedName );
        }

        return null;
    }
}
