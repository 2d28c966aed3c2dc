/*
 * Uploads a local file to Azure blob storage in fixed-size blocks, then asks the storage service
 * to finalize the asset. startAssetUpload records the file size, and uploadMultipart parses the
 * init response into Azure cloud information using a helper chosen by service type, then starts a
 * background task. That task streams the file block by block and reports each block ID and its
 * progress back through a weakly held handler. It then commits the block list and, on the UI
 * thread, calls handlefinalizeUpload. Finalizing hashes the file with MD5 and sends a finalize
 * request carrying the collected block IDs. On a 202 response it copies headers into the resource
 * item before calling the completion handler.
 */
package com.adobe.creativesdk.foundation.internal.storage.directUpload.azure;

import android.os.AsyncTask;
import android.os.Handler;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.IAdobeDCXComponentRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.DirectUploader;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.Utils.DirectUploadResponse;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.azure.utils.AzureRequestResponseHelper;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.azure.utils.AzureStorageRequestResponseHelper;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.azure.utils.AzureUploadTaskCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.storage.model.services.IAdobeStorageResourceRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;
import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageUtils;
import com.adobe.creativesdk.foundation.internal.storage.model.util.IHashCompletionHandler;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetErrorCode;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.core.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AzureUploader extends DirectUploader implements AzureUploadTaskCompletionHandler {
    private AzureUploadBackgroundTask azureUploadBackgroundTask;
    /**
     * 1024 * 512 = 524288 bytes, so every block except the last is 512 KiB.
     */
    private static int ChunkSize = (1024)*(512);

    /**
     * Block IDs in upload order. The background task appends one per block through
     * addBlockIdToBlockIdList, and finalizeUpload hands the whole list to the finalize request.
     */
    List<String> blockIdsList = new ArrayList<>();
    private AzureRequestResponseHelper requestResponseHelper;

    public AzureUploader(AdobeNetworkHttpService service, AdobeCloudServiceType serviceType, AdobeStorageResourceItem resourceItem, Boolean newFile,
                         IAdobeStorageResourceRequestCompletionHandler completionHandler, Handler handler) {


        this.service = service;

        // Only the storage service type gets a helper; any other type leaves this null.
        requestResponseHelper = getRequestResponseHelper(serviceType);

        this.completionHandler = completionHandler;
        this.resourceItem = resourceItem;
        this.handler = handler;
        this.isNewFile = newFile;
    }

    // To get corresponding azure helper based on cloud service type
    private AzureRequestResponseHelper getRequestResponseHelper(AdobeCloudServiceType serviceType) {
        // Stays null for every service type except AdobeCloudServiceTypeStorage.
        AzureRequestResponseHelper azureHelper = null;
        switch (serviceType) {
            case AdobeCloudServiceTypeStorage:
                azureHelper = new AzureStorageRequestResponseHelper();
                break;
            default:
                break;
        }
        return azureHelper;
    }

    @Override
    public void startAssetUpload(AdobeNetworkHttpResponse response, File localFile)
    {
        // When the file is null or missing, fileSize keeps its previous value; finalization sets
        // the resource length only when fileSize is positive.
        if (localFile != null && localFile.exists())
        {
            this.fileSize = localFile.length();
        }

        //Initiating upload
        uploadMultipart(response, localFile);
    }

    /**
     * Returns at once, before any bytes are sent; the same response object is handed to the
     * background task, which records any upload error on it.
     */
    protected DirectUploadResponse uploadMultipart(AdobeNetworkHttpResponse response, File localAssetPath) {

        // Parse init response
        AzureCloudInformation azureCloudInformation = this.requestResponseHelper.parseInitResponse(response);

        //Initiating multipart upload
        DirectUploadResponse directUploadResponse = new DirectUploadResponse();

        // Without cloud information the task is still started; it then finds no Azure information
        // and records its own error, so the upload ends with an error set.
        if (azureCloudInformation != null)
            directUploadResponse.setCloudInformation(azureCloudInformation);
        else {
            directUploadResponse.setUploadError(new Exception("Azure cloud information empty"));
        }

        // The task holds this uploader only through a weak reference, and execute() runs
        // doInBackground off the calling thread.
        azureUploadBackgroundTask = new AzureUploadBackgroundTask(this, directUploadResponse, localAssetPath);
        azureUploadBackgroundTask.execute();
        return directUploadResponse;
    }

    @Override
    public void addBlockIdToBlockIdList(String blockId) {
        // Called from the background thread once per uploaded block, in block order.
        this.blockIdsList.add(blockId);
    }

    @Override
    public void progress(Double percentage) {
        // The percentage arrives from the task already scaled to 0–100 and is forwarded to the
        // asset progress callback.
        this.callAssetProgressHandler(this.completionHandler, this.handler, percentage);
    }

    @Override
    public void handlefinalizeUpload(DirectUploadResponse directUploadResponse, File localAssetPath) {
        // A response with no exception goes on to finalization; otherwise the exception is wrapped
        // as AdobeDirectUploadError and sent to the error handler.
        if(directUploadResponse.getException() == null)
            finalizeUpload(directUploadResponse, this.resourceItem, localAssetPath);
        else {
            AdobeAssetException storageError = AdobeStorageErrorUtils.createStorageError(AdobeAssetErrorCode.AdobeDirectUploadError, null, directUploadResponse.getException());
            this.callAssetErrorHandler(this.completionHandler, this.handler, storageError);
        }
    }

    // To finalize asset upload
    protected void finalizeUpload(final DirectUploadResponse directUploadResponse, final AdobeStorageResourceItem resource, final File localAsset)
    {
        String resourcePath = resource.href.toString();

        try {
            // The URL is the service base URL, the resource href, then "/:raw?mode=finalize". A
            // malformed URL is only printed, and neither handler is called.
            final URL finalizeUploadURL = new URL(service.baseURL()+resourcePath+"/:raw?mode=finalize");

            String filePath = localAsset.getPath();
            // The MD5 hash is computed asynchronously, and the finalize request is built inside
            // its callback because it needs the hash.
            AdobeStorageUtils.MD5HashOfFile(filePath, false, new IHashCompletionHandler()
            {
                @Override
                public void onCompletion(String md5Hash)
                {
                    if (md5Hash != null)
                    {
                        // The helper builds the request from the resource, the file, the block IDs
                        // gathered during upload, the Azure cloud information and the new-file
                        // flag.
                        AdobeNetworkHttpRequest request = AzureUploader.this.requestResponseHelper.getFinalizeRequest(resource, localAsset, finalizeUploadURL, AzureUploader.this.blockIdsList, (AzureCloudInformation) directUploadResponse.getCloudInformation(),
                                        md5Hash, AzureUploader.this.isNewFile);
                        service.getResponseForDataRequest(request, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {
                            @Override
                            public void onSuccess(AdobeNetworkHttpResponse finalizeResponse) {

                                // Only status 202 counts as success; any other status is turned
                                // into an asset error by getAssetErrorFromResponse.
                                if (finalizeResponse.getStatusCode() == 202) {
                                    // Header names are matched exactly in lower case, and only the
                                    // first value of each header is used.
                                    Map<String, List<String>> headers = finalizeResponse.getHeaders();
                                    if (headers != null) {
                                        if (headers.containsKey("etag"))
                                            resource.etag = headers.get("etag").get(0);
                                        if (headers.containsKey("x-resource-id"))
                                            resource.internalID = headers.get("x-resource-id").get(0);
                                        if (headers.containsKey("date"))
                                            resource.modified = headers.get("date").get(0);
                                        // Length is set from the size recorded in
                                        // startAssetUpload, and only when that size is positive.
                                        if (AzureUploader.this.fileSize > 0)
                                            resource.setLength(AzureUploader.this.fileSize);
                                    }

                                    callAssetCompletionHandler(AzureUploader.this.completionHandler, AzureUploader.this.handler, resource);
                                } else {
                                    AdobeAssetException storageError = AdobeStorageSession.getAssetErrorFromResponse(finalizeResponse);
                                    callAssetErrorHandler(AzureUploader.this.completionHandler, AzureUploader.this.handler, storageError);
                                }
                            }

                            @Override
                            public void onError(AdobeNetworkException exception) {
                                AdobeAssetException storageError = AdobeStorageSession.getStorageError(exception);
                                callAssetErrorHandler(AzureUploader.this.completionHandler, AzureUploader.this.handler, storageError);
                            }
                        }, AzureUploader.this.handler);
                    }
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelUpload() {
        // cancel(true) returns false once the task has already finished or been cancelled, so the
        // cancellation error is reported only when a running or pending task was actually stopped.
        if(azureUploadBackgroundTask.cancel(true))
            callAssetErrorHandler(this.completionHandler, this.handler, new AdobeAssetException(AdobeAssetErrorCode.AdobeAssetErrorCancelled));
    }

    /**
     * Declared static so it keeps no implicit reference to the uploader; it reaches the uploader
     * only through the weak reference.
     */
    static class AzureUploadBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        private DirectUploadResponse directUploadResponse;
        private File uploadFile;
        private WeakReference<AzureUploadTaskCompletionHandler> azureAsyncCompletionHandler;

        AzureUploadBackgroundTask(AzureUploadTaskCompletionHandler completionHandler, DirectUploadResponse directUploadResponse,
                                  File uploadFile)
        {
            this.directUploadResponse = directUploadResponse;
            this.uploadFile = uploadFile;
            azureAsyncCompletionHandler = new WeakReference<>(completionHandler);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The instanceof check also fails when the cloud information is null, which leads to
            // the error branch below.
            if (directUploadResponse.getCloudInformation() instanceof AzureCloudInformation)
            {
                AzureCloudInformation azureCloudInformation = (AzureCloudInformation) directUploadResponse
                        .getCloudInformation();

                   InputStream inputFileStream = null;
                try
                {
                    // Blocks are uploaded to the blob addressed by the SAS URI and become part of
                    // it only when commitBlockList runs.
                    CloudBlockBlob blob = new CloudBlockBlob(azureCloudInformation.getSasURI());
                    inputFileStream = new FileInputStream(uploadFile.getAbsolutePath());
                    long read = 0;
                    int length = ChunkSize;
                    long total = uploadFile.length();
                    int bytesRead = 0;
                    List<BlockEntry> blockEntries = new ArrayList<>();
                    String blockId;

                    // Worked example for a 1,200,000-byte file: total goes 1,200,000 → 675,712 →
                    // 151,424 → 0, giving two full 524,288-byte blocks and one 151,424-byte block.
                    // Progress after the first block is about 43.7.
                    while (total > 0)
                    {
                        // Cancellation is checked before each block. Returning here skips the
                        // commit, and a cancelled AsyncTask does not call onPostExecute, so
                        // handlefinalizeUpload never runs.
                        if (isCancelled()) {
                            return null;
                        }
                        // bytesRead is incremented before use, so it counts blocks and numbers
                        // them from 1, not bytes.
                        blockId = getEncodedBlockID(++bytesRead);
                        // A full ChunkSize block is sent while at least that much remains;
                        // otherwise the last block is sized to the remaining bytes.
                        if(total >= length) {
                            blockEntries.add(new BlockEntry(blockId));
                            length = ChunkSize;
                            read = length;
                            blob.uploadBlock(blockId, inputFileStream, read);
                            total = total - read;
                        }else {
                            length = (int) total;
                            read = length;
                            blockEntries.add(new BlockEntry(blockId));
                            blob.uploadBlock(blockId, inputFileStream, read);
                            total = total - read;
                        }
                        azureAsyncCompletionHandler.get().addBlockIdToBlockIdList(blockId);
                        // Progress is the uploaded byte count divided by the file length, times
                        // 100.
                        azureAsyncCompletionHandler.get().progress((double)((uploadFile.length() - total)) / uploadFile.length() * 100);
                    }
                    // A cancel that arrives after the last block still prevents the block list
                    // from being committed.
                    if (!isCancelled()) {
                        blob.commitBlockList(blockEntries);
                    }
                }
                catch (StorageException e)
                {
                    // Each exception is stored on the response instead of being rethrown, so
                    // onPostExecute can route it to the error handler.
                    directUploadResponse.setUploadError(e);
                    e.printStackTrace();
                }
                catch (FileNotFoundException e)
                {
                    directUploadResponse.setUploadError(e);
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    directUploadResponse.setUploadError(e);
                    e.printStackTrace();
                }
                finally
                {
                    // The stream is closed whether the upload succeeded, failed or was cancelled
                    // part way.
                    try
                    {
                        if (inputFileStream != null)
                        {
                            inputFileStream.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                directUploadResponse.setUploadError(new Exception("Unable to fetch azure cloud information"));
            }

            return null;
        }

        /**
         * The ID is "n" followed by the block number zero-padded to five digits: 7 becomes
         * "n00007" and 123 becomes "n00123". This keeps every ID the same length up to 99999;
         * larger numbers get no padding.
         */
        private String getEncodedBlockID(int blockIDInt){
            String blockIDStr;
            String blockIDPrefix = "n";
            String blockIDBase =  "";
            if (blockIDInt < 10)
                blockIDBase = "0000";
            else if (blockIDInt < 100)
                blockIDBase = "000";
            else if (blockIDInt < 1000)
                blockIDBase = "00";
            else if (blockIDInt < 10000)
                blockIDBase = "0";
            blockIDStr = blockIDPrefix + blockIDBase +
                    Integer.toString(blockIDInt);

            // The padded text is base64-encoded before use as the block ID, and the same encoded
            // value goes into both the block list and blockIdsList.
            return Base64.encode(blockIDStr.getBytes());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground and passes on the response, including any
            // recorded error, together with the file for hashing.
            azureAsyncCompletionHandler.get().handlefinalizeUpload(directUploadResponse, uploadFile);
        }
    }

    /**
     * Empty body, so a DCX component upload through this class starts no transfer and calls no
     * handler.
     */
    protected void initComponentUpload(AdobeDCXComposite package_, AdobeDCXComponent component, File localAssetPath, Boolean newFile, IAdobeDCXComponentRequestCompletionHandler handler, Handler targetThreadHandler) {

    }

    protected void finalizeComponentUpload(DirectUploadResponse directUploadResponse, AdobeDCXComponent component, File localAsset) {

    }
}
