/*
 * Builds the POST request that starts a direct S3 upload of a composite component, and turns the
 * service's JSON reply into an AWSCloudInformation holding the upload credentials and ids. The
 * init request targets the component URL with "/:S3" appended, made relative to the data service's
 * base URL; parseInitResponse then reads the reply to that request. Finalize work is not done
 * here: both finalize builders return null and parseFinalizeResponse does nothing. A private body
 * builder packs the credentials, upload id and the entity tags of the uploaded segments into one
 * JSON object, numbering segments from 1.
 */
package com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.utils;

import android.text.TextUtils;

import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.utils.AdobeCommunityUtils;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.Utils.DirectUploadResponse;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.AWSCloudInformation;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageUtils;
import com.adobe.creativesdk.foundation.storage.AdobeAssetErrorCode;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and parses the community requests for direct uploads of components to AWS S3.
 * The component init request is a POST to the component URL with "/:S3" appended;
 * for an existing component an If-Match header of "*" is added.
 */

public class AWSCommunityRequestResponseHelper implements AWSRequestResponseHelper {

    /**
     * Component finalize requests are not built by this helper; callers always get null.
     */
    @Override
    public AdobeNetworkHttpRequest getComponentFinalizeRequest(DirectUploadResponse response, AdobeDCXComponent component, File data, Boolean isNew, AdobeNetworkHttpService dataStorage) {
        return null;
    }


    /**
     * Creates the POST request that initializes the S3 upload of a component. The request carries
     * the content type and length of the component.
     */
    @Override
    public AdobeNetworkHttpRequest getComponentInitRequest(AdobeDCXComposite containerSchema,
            AdobeDCXComponent component,
            Boolean isNew,
            AdobeNetworkHttpService dataStorage) {
        String init = AdobeCommunityUtils.urlForComponent(component, containerSchema) + "/:S3";
        String serviceURLString = dataStorage.baseURL().toString();
        // The full init URL and the service base URL go to getRelativePathTo, and only its result
        // is parsed into the request URL below.
        init = AdobeCommunityUtils.getRelativePathTo(init, serviceURLString);
        URL url = null;
        // If the string is not a valid URI or cannot become a URL, the exception is only printed
        // and url stays null, so the request is then built with a null URL.
        try {
            url = new URI(init).toURL();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }

        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest(url, AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPOST, null);
        request.setRequestProperty("Content-Type", component.getType());
        // The length is sent as decimal text; for example, a component length of 2048 gives the
        // header value "2048".
        request.setRequestProperty("X-Content-Length", String.valueOf(component.getLength()));

        // isNew is a Boolean, so unboxing it here throws NullPointerException when it is null; for
        // an existing component, If-Match "*" makes the request conditional on a current
        // representation existing, per HTTP.
        if (!isNew) {
            request.setRequestProperty("If-Match", "*");
        }

        return request;
    }

    /**
     * Asset finalize requests are not built by this helper; always returns null.
     */
    @Override
    public AdobeNetworkHttpRequest getFinalizeRequest(DirectUploadResponse cloudInformation,
                                                      AdobeStorageResourceItem ignored,
                                                      File data,
                                                      Boolean isNew,
                                                      AdobeNetworkHttpService dataStorage) {
        return null;
    }

    /**
     * Casts the cloud information to AWSCloudInformation, so a different type from the upload
     * throws ClassCastException.
     */
    private JSONObject getFinalizeRequestBody(DirectUploadResponse cloudInformation, File data) {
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

            // Segment numbers follow the order of getUploadedTags, starting at 1: tags [a, b]
            // become {entityTag:a, segmentNumber:1} and {entityTag:b, segmentNumber:2}.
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
            // If the file cannot be opened, getMD5 returns null and putting null drops the md5
            // key; content_length is the file's size on disk.
            j.put("md5", getMD5(data));
            j.put("content_length", data.length());
            j.put("type", "application/octet-stream");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Hashes the whole file via MD5HashFromStream; returns null when the file cannot be opened.
     */
    private String getMD5(File data) {
        try {
            return AdobeStorageUtils.MD5HashFromStream(new FileInputStream(data.getPath()), false);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public AWSCloudInformation parseInitResponse(AdobeNetworkHttpResponse response) throws AdobeAssetException {
        // A missing response, a missing body or a body that is not valid JSON all yield null
        // rather than an exception.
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

        // All six string fields must be present and non-empty; the first missing one throws, so no
        // partly filled object is ever returned.
        AWSCloudInformation s3CloudInformation = new AWSCloudInformation();

        s3CloudInformation.setMultipartHref(getResponseString(responseJSON, "multipart_href"));
        s3CloudInformation.setAccessKey(getResponseString(responseJSON, "access_key"));
        s3CloudInformation.setSecretKey(getResponseString(responseJSON, "secret_key"));
        s3CloudInformation.setSessionToken(getResponseString(responseJSON, "session_token"));
        s3CloudInformation.setUploadId(getResponseString(responseJSON, "upload_id"));
        s3CloudInformation.setAssetARN(getResponseString(responseJSON, "asset_arn"));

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
     * The finalize reply is not inspected; this method accepts any response.
     */
    @Override
    public void parseFinalizeResponse(AdobeNetworkHttpResponse response) throws AdobeAssetException {
    }

}
