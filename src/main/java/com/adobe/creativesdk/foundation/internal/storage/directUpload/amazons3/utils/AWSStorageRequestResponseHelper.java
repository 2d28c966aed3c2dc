/*
 * Builds the PUT finalize request that completes a direct S3 upload of a storage asset, and parses
 * the init reply into an AWSCloudInformation with credentials, ids and part-size limits.
 * getFinalizeRequest combines getAssetUrl for the endpoint, getMD5 for the Content-MD5 header, and
 * getFinalizeRequestBody for a JSON body listing the uploaded segments. That body reads the
 * credentials and ids that parseInitResponse stored in AWSCloudInformation. Component requests are
 * not built here: both component builders return null, and parseFinalizeResponse does nothing.
 */
package com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.utils;

import android.text.TextUtils;

import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.Utils.DirectUploadResponse;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.AWSCloudInformation;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageUtils;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeAssetErrorCode;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.Charsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and parses the storage requests for direct uploads of assets to AWS S3.
 */

public class AWSStorageRequestResponseHelper implements AWSRequestResponseHelper {

    /**
     * Component init requests are not handled by this helper; always returns null.
     */
    @Override
    public AdobeNetworkHttpRequest getComponentInitRequest(AdobeDCXComposite composite, AdobeDCXComponent component, Boolean isNew, AdobeNetworkHttpService service){
        return null;
    }

    /**
     * Component finalize requests are not handled by this helper; always returns null.
     */
    @Override
    public AdobeNetworkHttpRequest getComponentFinalizeRequest(DirectUploadResponse cloudInformation,
                                                               AdobeDCXComponent component,
                                                               File data,
                                                               Boolean isNew,
                                                               AdobeNetworkHttpService dataStorage) {
        return null;
    }

    /**
     * Creates the PUT request to the finalize endpoint of the asset. The body carries the S3 access
     * details, the uploaded segments with their entity tags, the MD5 of the data and its length.
     */
    @Override
    public AdobeNetworkHttpRequest getFinalizeRequest(DirectUploadResponse cloudInformation, AdobeStorageResourceItem item, File data, Boolean isNew, AdobeNetworkHttpService dataStorage) {
        // The MD5 here feeds the header; the body builder hashes the file a second time for its
        // md5 field.
        String md5 = getMD5(data);
        URL url = null;
        // If getAssetUrl returned null, the text becomes "null/:raw?mode=finalize", which has no
        // protocol and throws here. Any malformed URL is only printed, and url stays null.
        try {
            url = new URL( getAssetUrl(item, dataStorage)+"/:raw?mode=finalize");
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest(url, AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT, null);
        request.setRequestProperty("Content-Type", "application/hal+json");
        request.setRequestProperty("Accept", "application/vnd.adobe.s3credentials+json");
        request.setRequestProperty("Content-MD5", md5);
        JSONObject body = getFinalizeRequestBody(cloudInformation, item, data);

        // isNew is unboxed, so a null value throws NullPointerException; for an existing asset,
        // If-Match "*" makes the PUT conditional on a current representation existing.
        if (!isNew) {
            request.setRequestProperty("If-Match", "*");
        }

        // The body must be built before this point; it is serialized as UTF-8 bytes.
        request.setBody(body.toString().getBytes(Charsets.UTF_8));
        return request;
    }

    private URL getAssetUrl(AdobeStorageResourceItem item, AdobeNetworkHttpService dataStorage) {
        String init = item.href.toString();
        URL url = null;
        try {
            url = new URL( dataStorage.baseURL() + init);
        }
        catch (MalformedURLException e) {
            AdobeLogger.log(Level.WARN, "Error forming asset url", e.getMessage());
        }
        return url;
    }

    /**
     * Same shape as the community body, but uses the key "contentLength" and the item's own type
     * instead of a fixed type. The cast requires AWSCloudInformation or throws ClassCastException.
     */
    private JSONObject getFinalizeRequestBody(DirectUploadResponse cloudInformation, AdobeStorageResourceItem item, File data) {
        AWSCloudInformation s3CloudInformation = (AWSCloudInformation)cloudInformation.getCloudInformation();
        JSONObject j = new JSONObject();
        try {

            JSONObject s3AccessDetails = new JSONObject();

            JSONObject auth = new JSONObject();

            auth.put("secretKey", s3CloudInformation.getSecretKey());
            auth.put("accessKey", s3CloudInformation.getAccessKey());
            auth.put("sessionToken", s3CloudInformation.getSessionToken());
            s3AccessDetails.put("authentication", auth);
            s3AccessDetails.put("assetARN", s3CloudInformation.getAssetARN());
            s3AccessDetails.put("uploadId", s3CloudInformation.getUploadId());

            j.put("s3AccessDetails", s3AccessDetails);

            // Segments are numbered by their position in getUploadedTags, starting at 1, so three
            // tags give segment numbers 1, 2 and 3.
            int i = 1;
            JSONArray segments = new JSONArray();
            for (String uploadedTag : cloudInformation.getUploadedTags())
            {
                JSONObject segment = new JSONObject();
                segment.put("entityTag", uploadedTag);
                segment.put("segmentNumber", i);
                i++;
                segments.put(segment);
            }


            j.put("segments", segments);
            // A null MD5, from a file that cannot be opened, leaves the md5 key out because
            // putting null drops the key.
            j.put("md5", getMD5(data));
            j.put("contentLength", data.length());
            j.put("type", item.type);
        }
        catch (JSONException e) {
            // A JSON error is logged as a warning and the partly filled object is still returned.
            AdobeLogger.log(Level.WARN, "Error creating finalize request JSON", e.getMessage());
        }
        return j;
    }

    /**
     * The finally block closes the stream whenever it was opened; the result is null if the file
     * cannot be opened, and a close error is only printed.
     */
    private String getMD5(File data) {
        String md5 = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(data.getPath());
            md5 = AdobeStorageUtils.MD5HashFromStream(stream, false);
        }
        catch (FileNotFoundException e) {
            AdobeLogger.log(Level.WARN, "File not found", e.getMessage());
        } finally {
            if(stream!=null) {
                try {
                    stream.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     * A missing response, a missing body or a body that is not valid JSON all yield null rather
     * than an exception.
     */
    @Override
    public AWSCloudInformation parseInitResponse(AdobeNetworkHttpResponse response) throws AdobeAssetException {
        if (response == null) {
            return null;
        }

        JSONObject responseJSON = null;
        try {
            if (response.getDataString() != null) {
                responseJSON = new JSONObject(response.getDataString());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (responseJSON == null) {
            return null;
        }

        AWSCloudInformation s3CloudInformation = new AWSCloudInformation();

        // The multipart href is read from the "assetARN" key, so it ends up equal to the asset
        // ARN. Each of these string keys must be non-empty or an unexpected-response error is
        // thrown.
        s3CloudInformation.setMultipartHref(getResponseString(responseJSON, "assetARN"));
        s3CloudInformation.setAccessKey(getResponseString(responseJSON, "accessKey"));
        s3CloudInformation.setSecretKey(getResponseString(responseJSON, "secretKey"));
        s3CloudInformation.setSessionToken(getResponseString(responseJSON, "sessionToken"));
        s3CloudInformation.setUploadId(getResponseString(responseJSON, "uploadId"));
        s3CloudInformation.setAssetARN(getResponseString(responseJSON, "assetARN"));

        // optInt returns 0 when a key is absent or not numeric, so 0 in any of these three limits
        // stands for a missing value.
        s3CloudInformation.setMinimumPartSize(responseJSON.optInt("minimumPartSize"));
        s3CloudInformation.setMaximumPartSize(responseJSON.optInt("maximumPartSize"));
        s3CloudInformation.setMaximumParts(responseJSON.optInt("maximumParts"));

        return s3CloudInformation;
    }

    /**
     * optString gives an empty string for an absent key, so an absent key and an empty value both
     * raise an unexpected-response error.
     */
    private String getResponseString(JSONObject json, String key) throws AdobeAssetException {
        String val = json.optString(key);
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        else {
            throw AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeAssetErrorUnexpectedResponse, "missing data in response body.");
        }
    }

    /**
     * The finalize reply is not inspected, and this method never throws.
     */
    @Override
    public void parseFinalizeResponse(AdobeNetworkHttpResponse response) {
    }

}
