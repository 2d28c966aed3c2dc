/*
 * Builds and reads the JSON messages for a block-based direct upload to Azure storage.
 * parseInitResponse turns an init reply into an AzureCloudInformation holding the bucket, object
 * id, token and a SAS URI. The caller then uploads blocks and passes that object, with the block
 * ID list and MD5, to getFinalizeRequest. That method builds the PUT that commits the blocks, and
 * parseFinalizeResponse only logs the reply. The class keeps no state of its own.
 */
package com.adobe.creativesdk.foundation.internal.storage.directUpload.azure.utils;

import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.tokenleak.AdobeTokenLeakPreventionManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.azure.AzureCloudInformation;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.Charsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzureStorageRequestResponseHelper implements AzureRequestResponseHelper {

    @Override
    public AdobeNetworkHttpRequest getFinalizeRequest(AdobeStorageResourceItem item, File file, URL url,
                                                      List<String> blockIDList,
                                                      AzureCloudInformation informationObject, String md5, Boolean overwrite) {
        // Stays null if JSON building fails, so callers get either a complete request or null.
        AdobeNetworkHttpRequest httpRequest = null;
        try {
            httpRequest = new AdobeNetworkHttpRequest(url,
                    AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT, null);
            httpRequest.setRequestProperty("Content-Type", "application/hal+json");
            httpRequest.setRequestProperty("Accept", "application/vnd.adobe.azurecredentials+json");
            // The length comes from the local file, so the file must still exist and be unchanged
            // from the upload.
            httpRequest.setRequestProperty("X-Content-Length", String.valueOf(file.length()));

            // The bearer token is added only when the leak-prevention manager approves this URL,
            // which keeps the access token away from other hosts.
            if(AdobeTokenLeakPreventionManager.getInstance().shouldAppendToken(httpRequest.getUrl())) {
                httpRequest.setRequestProperty("Authorization",
                        "Bearer " + AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken());
            }

            httpRequest.setRequestProperty("Content-MD5", md5);
            httpRequest.setRequestProperty("x-api-key", "CreativeCloud_v1_9");
            httpRequest.setRequestProperty("Host", "cc-api-storage.adobe.io");

            // The init credentials are sent back so the server can match this commit to the upload
            // it started.
            JSONObject azureObject = new JSONObject();
            azureObject.put("token", informationObject.getToken());
            azureObject.put("bucketName", informationObject.getBucketName());
            azureObject.put("objectId", informationObject.getObjectId());

            JSONObject finalJSONObject = new JSONObject();
            finalJSONObject.put("azure", azureObject);
            JSONArray jsonArray = new JSONArray();

            // Segment order follows the list order, which decides how the blocks are joined; for
            // ["a","b"] this gives [{"blockId":"a"},{"blockId":"b"}], and an empty list gives an
            // empty array.
            for (String blockID : blockIDList) {
                JSONObject object = new JSONObject();
                object.put("blockId", blockID);
                jsonArray.put(object);
            }
            finalJSONObject.put("segments", jsonArray);
            finalJSONObject.put("md5", md5);
            // The item type is lowercased before it is sent, so "FILE" is sent as "file".
            finalJSONObject.put("type", item.type.toLowerCase());
            finalJSONObject.put("contentLength", file.length());
            httpRequest.setBody(finalJSONObject.toString().getBytes(Charsets.UTF_8));

            // With overwrite false, the request is made conditional on If-Match "*".
            if (!overwrite)
                httpRequest.setRequestProperty("If-Match", "*");

        } catch (JSONException e) {
            e.printStackTrace();
            // A partially built request is not returned
            httpRequest = null;
        }
        return httpRequest;
    }

    @Override
    public void parseFinalizeResponse(AdobeNetworkHttpResponse response) {

        // Writes to standard output and not to a logger, and nothing is returned to the caller.
        System.out.print("Finalize Response code -" + response.getStatusCode()
                + " Response description -" + response.getDataString());
    }

    @Override
    public AzureCloudInformation parseInitResponse(AdobeNetworkHttpResponse response) {

        JSONObject jsonObject = null;
        // Always returned and never null; if the body is null or cannot be parsed, its fields stay
        // unset.
        AzureCloudInformation informationObject = new AzureCloudInformation();

        try {

            if (response.getDataString() != null) {
                jsonObject = new JSONObject(response.getDataString());
            }

            if (jsonObject != null) {

                // optString returns an empty string for missing keys, so absent fields become ""
                // and no exception is thrown.
                informationObject.setBucketName(jsonObject.optString("bucketName"));
                informationObject.setObjectId(jsonObject.optString("objectId"));
                informationObject.setToken(jsonObject.optString("token"));

                // The SAS URI is the multipart href with the token as its query, so href H and
                // token T give "H?T". If both keys are missing, it becomes just "?".
                final String uriString = jsonObject.optString("multipart-href") + "?" + informationObject.getToken();
                final URI uri = new URI(uriString);
                informationObject.setSasURI(uri);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            // The bucket, object id and token are already set by this point, so only the SAS URI
            // is left unset.
            e.printStackTrace();
        }
        return informationObject;
    }

    @Override
    public AdobeNetworkHttpRequest getComponentInitRequest(AdobeDCXComposite composite, AdobeDCXComponent component) {
        return null;
    }
}
