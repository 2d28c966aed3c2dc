/*
 * Logs an access token out of IMS by sending a GET request with the active client ID, client
 * secret and token as query parameters. The response is ignored and any failure is only logged.
 */
package com.adobe.libs.services.auth;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.blueheron.SVBlueHeronAPI;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SVRemoveServicesAccountAsyncTask extends BBAsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {

        // Without a token argument, no request is sent.
        if (params != null && params.length > 0) {
            try {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("client_id", SVServicesAccount.getInstance().getActiveClientID()));
                pairs.add(new BasicNameValuePair("client_secret", SVServicesAccount.getInstance().getActiveClientSecret()));
                pairs.add(new BasicNameValuePair("access_token", params[0]));
                // The pairs are URL-encoded as UTF-8 and joined as name=value with '&', for
                // example client_id=a&client_secret=b&access_token=c.
                String urlParams = URLEncodedUtils.format(pairs, "UTF-8");
                String requestUri = SVBlueHeronAPI.getInstance().getBaseURI(SVBlueHeronAPI.BASE_URI_TYPE.IMS)
                        + "ims/logout/v1?" + urlParams;
                HttpGet httpClientGet = new HttpGet(requestUri);

                // The result is not inspected, so a logout the server rejects goes unnoticed
                // unless it throws.
                SVCloudNetworkManager.executeHttpRequest(httpClientGet,
                        SVConstants.HTTP_METHOD_TYPE.GET);
            } catch (Exception e) {
                SVUtils.logit("Remove account: failed with exception " + e.getMessage());
            }
        }

        return null;
    }
}
