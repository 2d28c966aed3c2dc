/*
 * Uploads a file to S3 as a multipart upload using credentials taken from the storage init reply,
 * then tells the storage service the upload is done. For assets, startAssetUpload runs
 * uploadMultipart on a new thread. If no exception was recorded, finalizeUpload sends the finalize
 * request and copies etag, resource id, date and length into the resource item. Component uploads
 * take the same route: initComponentUpload sends its own init request, then runs uploadMultipart
 * and finalizeComponentUpload. A helper chosen by cloud service type builds the init and finalize
 * requests and parses their replies, and cancelUpload cancels the pending network task and
 * interrupts the upload thread.
 */
package com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3;

import android.os.Handler;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.IAdobeDCXComponentRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.DirectUploader;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.Utils.DirectUploadResponse;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.utils.AWSCommunityRequestResponseHelper;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.utils.AWSRequestResponseHelper;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.utils.AWSStorageRequestResponseHelper;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.storage.model.services.IAdobeStorageResourceRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetErrorCode;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.mobileconnectors.s3.transfermanager.PersistableTransfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.internal.S3ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AWSUploader extends DirectUploader {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. Every part except the last has this size, which matches
     * S3's minimum size for non-final multipart parts.
     */
    private static int ChunkSize = 5 * 1024 * 1024;

    /**
     * Null for any service type other than storage or community, and every init, finalize and
     * parse step calls it.
     */
    private AWSRequestResponseHelper requestResponseHelper;
    /**
     * Set by startAssetUpload and interrupted by cancelUpload while it is still alive.
     */
    Thread thread;
    private int retryCount = 0;

    /**
     * Filled from the init reply in uploadMultipart; supplies credentials, bucket name, key and
     * upload id for every part and for the complete call.
     */
    private AWSCloudInformation awsInfo;

    AmazonS3Client s3Client = null;

    /**
     * Holds the most recent component-init or finalize request, so cancelUpload can stop whichever
     * one is pending.
     */
    private AdobeNetworkHttpTaskHandle taskHandle;
    /**
     * Kept in a field because finalizeComponentUpload reports through it, not through an argument.
     */
    private IAdobeDCXComponentRequestCompletionHandler componentCompletionHandler;
    /**
     * fileSize is not set here; startAssetUpload records it once the file is known.
     */
    public AWSUploader(AdobeNetworkHttpService service, AdobeCloudServiceType adobeCloudServiceType,
                       AdobeStorageResourceItem resourceItem, Boolean newFile,
                       IAdobeStorageResourceRequestCompletionHandler completionHandler,
                       Handler handler) {
        this.requestResponseHelper = getRequestResponseHelper(adobeCloudServiceType);

        this.completionHandler = completionHandler;
        this.resourceItem = resourceItem;
        this.handler = handler;
        this.isNewFile = newFile;
        this.service = service;
    }

    /**
     * Storage and community types get their own helpers; the switch falls through to null for
     * anything else.
     */
    private AWSRequestResponseHelper getRequestResponseHelper(AdobeCloudServiceType adobeCloudServiceType) {
        switch (adobeCloudServiceType) {

            case AdobeCloudServiceTypeStorage:
                return new AWSStorageRequestResponseHelper();
            case AdobeCloudServiceTypeCommunity:
                return new AWSCommunityRequestResponseHelper();

        }
        return null;
    }

    /**
     * fileSize is recorded only for an existing file; otherwise it stays 0 and finalizeUpload
     * leaves the item's length alone. The work moves to a new thread because the S3 client calls
     * block until each part is sent.
     */
    @Override
    public void startAssetUpload(final AdobeNetworkHttpResponse response, final File localAsset) {
        if (localAsset != null && localAsset.exists()) {
            this.fileSize = localAsset.length();
        }

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    DirectUploadResponse diruploadResponse = uploadMultipart(response, localAsset);
                    AdobeAssetException assetError = null;

                    // Only a recorded exception decides failure here; the integrity flag carried
                    // in the response is not consulted on this path.
                    if (diruploadResponse.getException() == null) {
                        finalizeUpload(diruploadResponse, resourceItem, localAsset);

                    }

                    else {

                        if (diruploadResponse.getException() != null) {

                            // uploadMultipart stores only AdobeAssetException values as its upload
                            // error, which is what makes this cast hold.
                            assetError = (AdobeAssetException) diruploadResponse.getException();
                        } else if (!diruploadResponse.isIntegrityMaintained()) {

                            assetError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeAssetErrorUnexpectedResponse, "S3 upload integrity of upload part failed");

                        } else {

                            assetError = AdobeStorageErrorUtils.
                                    createStorageError(AdobeAssetErrorCode.AdobeAssetErrorUnexpectedResponse,
                                            "unexpected status code returned from S3 upload part request");
                        }
                        if (assetError != null) {
                            callAssetErrorHandler(completionHandler, handler, assetError);
                        }

                    }
                } catch (final AdobeAssetException e1) {
                    callAssetErrorHandler(completionHandler, handler, e1);
                }
            }
        };
        thread = new Thread(myRunnable);
        thread.start();
    }


    /**
     * Stores the new-file flag, Handler and component completion handler, then sends a
     * helper-built init request. The upload and finalize run inside the network success callback,
     * on the thread that delivers it.
     */
    protected void initComponentUpload(final AdobeDCXComposite compositeAsset,
                                       final AdobeDCXComponent component,
                                       final File localFile,
                                       final Boolean newFile,
                                       final IAdobeDCXComponentRequestCompletionHandler completionHandler,
                                       final Handler handler)
    {
        this.isNewFile = newFile;
        this.handler = handler;
        this.componentCompletionHandler = completionHandler;

        AdobeNetworkHttpRequest initUploadRequest = this.requestResponseHelper.getComponentInitRequest(compositeAsset, component, isNewFile, this.service);


        taskHandle = service.getResponseForDataRequest(initUploadRequest, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse initUploadResponse)
            {

                try {
                    DirectUploadResponse dirResponse = uploadMultipart(initUploadResponse, localFile);
                    AdobeAssetException assetError = null;
                    if(dirResponse.getException() == null)
                    {
                        finalizeComponentUpload(dirResponse, component, localFile);

                    }
                    else
                    {

                        if (dirResponse.getException() != null) {
                            // The message is "S3 Upload Exception" followed directly by the
                            // cause's message, with no separator between them.
                            assetError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeAssetErrorUnexpectedResponse, "S3 Upload Exception" +dirResponse.getException().getMessage());
                        } else if (!dirResponse.isIntegrityMaintained()) {
                            assetError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeAssetErrorUnexpectedResponse, "S3 upload integrity of upload part failed");

                        } else {

                            assetError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeAssetErrorUnexpectedResponse,"unexpected status code returned from S3 upload part request");

                        }
                        if (assetError != null) {

                            callComponentCompletionHandler(completionHandler, handler, component, assetError);
                        }
                    }

                } catch (AdobeCSDKException e) {

                    // Covers init-reply parsing failures; the component is still passed so the
                    // caller can tell which upload failed.
                    callComponentCompletionHandler(completionHandler, handler, component, e);

                    e.printStackTrace();

                }


            }

            @Override
            public void onError(AdobeNetworkException e) {
                // Network failures of the init request are mapped to a storage error and reported
                // with the component.
                callComponentCompletionHandler(completionHandler, handler, component, AdobeStorageSession.getStorageError(e));
            }

        }, handler);
    }





    /**
     * Parses the init reply, then sends the file in ChunkSize parts and completes the multipart
     * upload. A 12 MiB file goes as part 1 at offset 0 with 5 MiB, part 2 at 5 MiB with 5 MiB, and
     * part 3 at 10 MiB with 2 MiB; an empty file sends no parts. S3 failures are caught and
     * recorded in the returned response; only parsing the init reply throws out of this method.
     */
    protected DirectUploadResponse uploadMultipart(AdobeNetworkHttpResponse response, File localAsset) throws AdobeAssetException {
        DirectUploadResponse directUploadResponse =null;
        awsInfo = this.requestResponseHelper.parseInitResponse(response);

        s3Client = new AmazonS3Client(awsInfo.getAwsCredentials());
        List<PartETag> partETags = new ArrayList<PartETag>();

        List<String> S3tagsForUploadedParts =  new ArrayList();

        AdobeAssetException assetError  = null;
        boolean integrityCheck = false;
        long filePosition = 0;
        long fileLength = localAsset.length();
        long totalSize = fileLength;
        long partSize = ChunkSize ;

        InitiateMultipartUploadRequest initRequest = new
                InitiateMultipartUploadRequest(awsInfo.getBucketName(), awsInfo.getBucketId());
        // Upload parts.
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            int partNumber = 1;
            // A one-element array lets the listener change the count; it adds up across all parts,
            // so 5 MiB sent of a 20 MiB file reports 25.0.
            final long[] progress = {0};
            while (filePosition < totalSize) {
                // partSize only ever shrinks here, and it can do so only on the final part, where
                // fewer than ChunkSize bytes remain.
                partSize = Math.min(partSize, (fileLength - filePosition));

                UploadPartRequest uploadRequest = new UploadPartRequest()
                        .withBucketName(awsInfo.getBucketName())
                        .withKey(awsInfo.getBucketId())
                        .withUploadId(awsInfo.getUploadId())
                        .withPartNumber(partNumber)
                        .withFileOffset(filePosition)
                        .withFile(localAsset)
                        .withPartSize(partSize);
                // A final copy is needed because the anonymous listener captures it.
                final long finalTotalSize = totalSize;
                uploadRequest.setGeneralProgressListener(new S3ProgressListener() {
                    @Override
                    public void progressChanged(ProgressEvent progressEvent) {
                        progress[0] += progressEvent.getBytesTransferred() ;
                        callAssetProgressHandler(completionHandler, handler, (double) progress[0] * 100.0 / (double) finalTotalSize);
                     }

                    @Override
                    public void onPersistableTransfer(PersistableTransfer persistableTransfer) {

                    }
                });
                // Upload part and add response to our list.
                UploadPartResult uploadPartResult = s3Client.uploadPart(uploadRequest);

                String eTag = uploadPartResult.getETag();

                // ETags are collected in part order and later handed to the finalize request
                // through the response.
                S3tagsForUploadedParts.add(eTag);

                // Compares the part's ETag with the hex form of the digester's output. The flag is
                // reassigned on every part, so the response carries the result for the last part
                // only.
                integrityCheck = checkS3UploadIntegrity(eTag,digester.digest());

                // The complete request needs each part number and its ETag.
                partETags.add(uploadPartResult.getPartETag());

                filePosition += partSize;
                partNumber++;
            }

            CompleteMultipartUploadRequest compRequest = new CompleteMultipartUploadRequest(
                    awsInfo.getBucketName(),
                    awsInfo.getBucketId(),
                    awsInfo.getUploadId(),
                    partETags);
            // S3 joins the listed parts, in part-number order, into the final object.
            s3Client.completeMultipartUpload(compRequest);

        }catch(AmazonServiceException amazonException){

            // Keeps the AWS exception as the cause and maps its error code to a more specific
            // asset error where one exists.
            assetError = AdobeStorageErrorUtils.createStorageError(getErrorCodeBasedOnAmazonServiceException(amazonException), null,amazonException);

        }catch(Exception e){
            // Counts as a cancel only when the exception's text is exactly this string, compared
            // ignoring case; any other failure is reported as a direct upload error.
            if("com.amazonaws.AbortedException: ".equalsIgnoreCase(e.toString())) {

                assetError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeAssetErrorCancelled, null, e);
            }else {
                e.printStackTrace();
                assetError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeDirectUploadError, null, e);
            }
        }



        // Built on both success and failure, so callers always get the error, tags, integrity flag
        // and cloud information together.
        directUploadResponse = new DirectUploadResponse();
        directUploadResponse.setUploadError(assetError);
        directUploadResponse.setUploadedTags(S3tagsForUploadedParts);
        directUploadResponse.setIntegrityMaintained(integrityCheck);
        directUploadResponse.setCloudInformation(awsInfo);

        return directUploadResponse;
    }

    /**
     * Only "RequestTimeTooSkewed" and "EntityTooLarge" get their own codes; every other AWS error
     * code maps to AdobeDirectUploadError.
     */
    private AdobeAssetErrorCode getErrorCodeBasedOnAmazonServiceException(final AmazonServiceException amazonException) {
        AdobeAssetErrorCode errorCode = AdobeAssetErrorCode.AdobeDirectUploadError;
        String errorString = amazonException.getErrorCode();
        switch (errorString){

            case "RequestTimeTooSkewed":
                errorCode = AdobeAssetErrorCode.AdobeAWSRequestTimeTooSkewedError;
                break;
            case "EntityTooLarge":
                errorCode = AdobeAssetErrorCode.AdobeAWSEntityTooLargeError;
                break;

        }
        return errorCode;
    }


    /**
     * The helper builds the finalize request from the multipart result, item, file and new-file
     * flag. A 202 reply updates the item in place and reports success; any other status becomes an
     * error built from the reply.
     */
    protected void finalizeUpload(DirectUploadResponse response, final 	AdobeStorageResourceItem resourceItem, final File localAsset) {

        AdobeNetworkHttpRequest finalizeRequest = this.requestResponseHelper.getFinalizeRequest(response, resourceItem, localAsset, this.isNewFile, this.service);


        taskHandle = service.getResponseForDataRequest(finalizeRequest, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {

            @Override
            public void onSuccess(AdobeNetworkHttpResponse finalizeUploadResponse) {
                try {
                    // Runs before the status check, so a reply the helper rejects is reported
                    // through the catch below whatever its status.
                    requestResponseHelper.parseFinalizeResponse(finalizeUploadResponse);

                    if (finalizeUploadResponse.getStatusCode() == 202) {


                        Map<String, List<String>> headerValues = finalizeUploadResponse.getHeaders();
                        if (headerValues != null) {
                            if (headerValues.containsKey("etag")) {
                                // Header names are looked up in lowercase, and only the first
                                // value of each header is used.
                                resourceItem.etag = (String) headerValues.get("etag").get(0);
                            }

                            if (headerValues.containsKey("x-resource-id")) {
                                resourceItem.internalID = headerValues.get("x-resource-id").get(0);
                            }

                            if (headerValues.containsKey("date")) {
                                resourceItem.modified = headerValues.get("date").get(0);
                            }

                            // The length is set only when the file existed and was non-empty when
                            // startAssetUpload began.
                            if (fileSize > 0) {
                                resourceItem.setLength(fileSize);
                            }
                        }

                        // The caller gets the same resource item instance that was passed in, now
                        // updated.
                        callAssetCompletionHandler(completionHandler, handler, resourceItem);
                    } else {

                        AdobeAssetException assetError = AdobeStorageSession.getAssetErrorFromResponse(finalizeUploadResponse);
                        callAssetErrorHandler(completionHandler,handler, assetError);

                    }
                } catch (AdobeAssetException e) {

                    callAssetErrorHandler(completionHandler, handler, e);

                }

            }

            @Override
            public void onError(AdobeNetworkException e) {

                AdobeAssetException assetError = AdobeStorageSession.getStorageError(e);
                callAssetErrorHandler(completionHandler, handler, assetError);

            }

        }, handler);
    }


    /**
     * Unlike the asset path, success here does not check the status code: parseFinalizeResponse
     * alone decides, and a null error tells the caller the component upload worked.
     */
    protected void finalizeComponentUpload(DirectUploadResponse response, final AdobeDCXComponent component,  final File localFile ) {
        AdobeNetworkHttpRequest finalizeRequest = this.requestResponseHelper.getComponentFinalizeRequest(response, component, localFile, isNewFile, service);
        taskHandle = service.getResponseForDataRequest(finalizeRequest, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                try {

                    requestResponseHelper.parseFinalizeResponse(response);
                    callComponentCompletionHandler(componentCompletionHandler, handler, component, null);

                }catch(AdobeAssetException e) {
                    e.printStackTrace();
                    callComponentCompletionHandler(componentCompletionHandler, handler, component, e);
                }
            }

            @Override
            public void onError(AdobeNetworkException e) {
                callComponentCompletionHandler(componentCompletionHandler, handler, component, AdobeStorageSession.getStorageError(e));
            }
        }, handler);

    }


    /**
     * Cancels the pending network task only if it is neither finished nor already cancelled, then
     * interrupts the upload thread only while it is alive.
     */
    @Override
    public void cancelUpload(){

        if(this.taskHandle != null && !this.taskHandle.hasFinished() && !this.taskHandle.isCancelled()){
            this.taskHandle.cancel();
        }
        if(thread!=null && thread.isAlive()){
            thread.interrupt();
        }

    }


    /**
     * Each byte is masked to 0 to 255 and written as two lowercase hex digits, so 0x0A becomes
     * "0a" and -1 becomes "ff".
     */
    private String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * The comparison ignores case, so an ETag written in uppercase hex still matches the lowercase
     * output of toHexString.
     */
    protected boolean checkS3UploadIntegrity(String etag, byte[] md5) {
        String hexString = toHexString(md5);

        if (etag.equalsIgnoreCase(hexString)) {
            return true;
        }
        return false;
    }
}
