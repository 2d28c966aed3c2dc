/*
 * Uploads a local file to the document service in blocks, in three stages. First an initialize
 * call sends the file size and a chosen block size and gets back upload links. Then the file's
 * bytes go out in parallel PUTs to those links, hashed with MD5 as they are read. Last, a finalize
 * call sends that digest and the links. If finalize does not report a finished asset, a monitor
 * link is polled until the status leaves IN_PROGRESS. Both public entry points run through
 * blockUploadFile, which puts HTTP outcomes into an SVUploadAPIResponseModel rather than throwing;
 * I/O, executor and throttling exceptions still propagate.
 */
package com.adobe.libs.services.blockUpload;

import android.text.TextUtils;
import android.util.Base64;

import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadFinalize.DCAssetBlockUploadFinalizeBody;
import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadFinalize.DCUploadFinalizeLinks;
import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadInitialize.DCAssetBlockUploadInitializeBody;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetUploadFinalizeInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetUploadInitializeInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetUploadStatusInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCAssetBlockUploadFinalizeResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCRenameInfo;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCAssetInitializeUploadResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCLinks;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCUploadLink;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse.DCAssetResult;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse.DCError;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse.DCUploadStatusResponse;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.adobe.libs.dcnetworkingandroid.DCRestClientBuilder;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SVBlockUploadAPI {

    /**
     * Names the stage that failed. These strings are stored in the result model's
     * blockUploadFailedAPI. With SOURCE retention the annotation does not reach the class file,
     * but the constants are still usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BLOCK_UPLOAD_FAILED_API {
        String BLOCK_UPLOAD_INITIALIZE_CALL_FAILED = "initialize failed";
        String BLOCK_UPLOAD_PUT_BLOCK_CALL_FAILED = "put block failed";
        String BLOCK_UPLOAD_FINALIZE_CALL_FAILED = "finalize failed";
        String BLOCK_UPLOAD_MONITOR_UPLOAD_STATUS_CALL_FAILED = "upload status failed";
    }

    private static final String PUT_BLOCK_CONTENT_TYPE = "text/plain";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Serves both as the worker pool size and as the number of blocks sent per batch in putBlocks.
     */
    private static final int FIXED_THREAD_POOL_SIZE = 3;

    /**
     * 5 MiB, which is 5,242,880 bytes.
     */
    public static int BLOCK_API_MINIMUM_FILE_SIZE = 5 * 1024 * 1024;
    private static long BLOCK_API_MIN_BLOCK_SIZE = 5 * 1024 * 1024;
    /**
     * 10 MiB; a file up to this size is sent as a single block.
     */
    private static long KEEP_ONE_BLOCK_BELOW_FILE_SIZE = BLOCK_API_MIN_BLOCK_SIZE * 2;
    /**
     * 50 MiB upper bound for one block when a file is split.
     */
    private static long BLOCK_API_MAX_BLOCK_SIZE = 50 * 1024 * 1024;

    private static String MD5 = "MD5";

    private static final String X_REQUEST_ID_HEADER_NAME = "x-request-id";
    private static String HTTP_SCHEMA_HOST_CONNECTOR = "://";

    /**
     * Re-uploads content into an existing asset. Persistence is always PERMANENT, and no folder,
     * duplicate-name policy or progress callback is passed. Because the asset id is non-null,
     * initialize carries the asset URI and finalize targets that asset instead of a file name.
     */
    public SVUploadAPIResponseModel updateExistingFile(File fileToUpload, String assetId, String contentType) throws IOException, ExecutionException, NoSuchAlgorithmException, InterruptedException, ServiceThrottledException {
        return blockUploadFile(fileToUpload, DCAssetBlockUploadInitializeBody.Persistence.PERMANENT, null, null, assetId, contentType, null);
    }

    /**
     * Creates a new asset. The content type is derived from the file's path, and the asset id
     * stays null, so finalize names the asset after the file and applies onDupName.
     */
    public SVUploadAPIResponseModel blockUploadNewFile(File fileToUpload, DCAssetBlockUploadInitializeBody.Persistence persistence, String folderId, DCAssetBlockUploadFinalizeBody.OnDupName onDupName, BlockUploadProgressUpdate blockUploadProgressUpdate) throws IOException, ExecutionException, NoSuchAlgorithmException, InterruptedException, ServiceThrottledException {
        return blockUploadFile(fileToUpload, persistence, folderId, onDupName, null, SVFileUtils.getBlueHeronMimeTypeForFile(fileToUpload.getAbsolutePath()), blockUploadProgressUpdate);
    }

    /**
     * Each stage runs only if the previous one succeeded. The locals below gather the outcome, and
     * all of them are copied into the model at the end, so exactly one failure stage (or none) is
     * recorded.
     */
    private SVUploadAPIResponseModel blockUploadFile(File fileToUpload, DCAssetBlockUploadInitializeBody.Persistence persistence, String folderId, DCAssetBlockUploadFinalizeBody.OnDupName onDupName, String assetId, String contentType, BlockUploadProgressUpdate blockUploadProgressUpdate) throws IOException, ExecutionException, NoSuchAlgorithmException, InterruptedException, ServiceThrottledException {
        boolean apiCallSuccessful = false;
        DCAssetResult dcAssetResult = null;
        DCRenameInfo renameInfo = null;
        // Stays -1 when no stage supplies a status code.
        Integer responseCode = -1;
        DCError error = null;
        String errorBody = null;
        String blockUploadFailedAPI = null;
        String requestId = null;
        String retryAfterHeader = null;

        SVUploadAPIResponseModel svUploadAPIResponseModel = new SVUploadAPIResponseModelBuilder().createARUploadAPIResponseModel();

        long fileSize = fileToUpload.length();
        DCAssetInitializeUploadResponse dcAssetInitializeUploadResponse;
        // Only set when updating; a null URI tells the server this is a new asset.
        String assetUriForExistingFile = assetId == null ? null : SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(assetId);

        // A null or empty content type becomes application/octet-stream, and the same value is
        // sent to both initialize and finalize.
        contentType = (TextUtils.isEmpty(contentType)) ? DEFAULT_MIME_TYPE : contentType;
        dcAssetInitializeUploadResponse = initializeBlockUpload(persistence, contentType, fileSize, assetUriForExistingFile);

        if (dcAssetInitializeUploadResponse.isSuccessful()) {

            // The block size used for slicing is the one returned by initialize, not the one
            // computed locally, so the file is cut the way the server expects.
            SVBlockUploadPutResponseModel svBlockUploadPutResponseModel = putBlocks(fileToUpload, dcAssetInitializeUploadResponse.getLinks().getUploadLinks(), dcAssetInitializeUploadResponse.getBlockSize(), blockUploadProgressUpdate);

            if (svBlockUploadPutResponseModel.getSucessful()) {
                String parentUri = null;

                // The parent folder URI is resolved only for PERMANENT uploads that have a folder
                // id; otherwise it stays null.
                if (persistence.equals(DCAssetBlockUploadInitializeBody.Persistence.PERMANENT)) {
                    if (folderId != null) {
                        parentUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCFolderUri(folderId);
                    }
                }
                DCAssetBlockUploadFinalizeResponse dcAssetBlockUploadFinalizeResponse = putFinalize(fileToUpload.getName(), persistence, parentUri, onDupName, svBlockUploadPutResponseModel.getMd5Digest(), contentType, fileSize, dcAssetInitializeUploadResponse, assetId);

                if (dcAssetBlockUploadFinalizeResponse.isSuccessful()) {
                    renameInfo = dcAssetBlockUploadFinalizeResponse.getRenameInfo();
                    // Finalize counts as finished only with 200 or 201 plus both an asset URI and
                    // an id. Any other case, for example a 202, falls through to monitor polling.
                    if (isFinalizeCallCompleted(dcAssetBlockUploadFinalizeResponse.getResponseCode()) && dcAssetBlockUploadFinalizeResponse.getAssetUri() != null && dcAssetBlockUploadFinalizeResponse.getAssetId() != null) {
                        dcAssetResult = new DCAssetResult()
                                .withAssetUri(dcAssetBlockUploadFinalizeResponse.getAssetUri())
                                .withAssetId(dcAssetBlockUploadFinalizeResponse.getAssetId());
                        apiCallSuccessful = true;
                    } else {
                        String monitorApiUri = dcAssetBlockUploadFinalizeResponse.getMonitorLink().getUri();
                        DCUploadStatusResponse dcUploadStatusResponse = pollMonitorStatus(monitorApiUri);
                        if (dcUploadStatusResponse.isSuccessful()) {
                            // The poll loop has already ended, so the status here is no longer
                            // IN_PROGRESS.
                            if (dcUploadStatusResponse.getStatus().equals(DCUploadStatusResponse.Status.DONE)) {
                                apiCallSuccessful = true;
                                dcAssetResult = dcUploadStatusResponse.getAssetResult();
                            } else if (dcUploadStatusResponse.getStatus().equals(DCUploadStatusResponse.Status.FAILED)) {
                                // A FAILED status still leaves the model marked successful. The
                                // failure shows through blockUploadFailedAPI, the request id and
                                // the DCError's status.
                                apiCallSuccessful = true;
                                blockUploadFailedAPI = BLOCK_UPLOAD_FAILED_API.BLOCK_UPLOAD_MONITOR_UPLOAD_STATUS_CALL_FAILED;
                                requestId = dcUploadStatusResponse.getHeader(X_REQUEST_ID_HEADER_NAME);
                                if (dcUploadStatusResponse.getError() != null) {
                                    responseCode = dcUploadStatusResponse.getError().getStatus();
                                    error = dcUploadStatusResponse.getError();
                                } else {
                                    responseCode = -1;
                                    error = null;
                                }
                            } else {
                                // A status other than DONE or FAILED is also marked successful,
                                // with no asset result, code -1 and no error.
                                apiCallSuccessful = true;
                                responseCode = -1;
                                error = null;
                            }
                        } else {
                            // Here the status request itself failed, not the upload.
                            blockUploadFailedAPI = BLOCK_UPLOAD_FAILED_API.BLOCK_UPLOAD_MONITOR_UPLOAD_STATUS_CALL_FAILED;
                            responseCode = dcUploadStatusResponse.getResponseCode();
                            errorBody = dcUploadStatusResponse.getErrorBody();
                            requestId = dcUploadStatusResponse.getHeader(X_REQUEST_ID_HEADER_NAME);
                            retryAfterHeader = dcUploadStatusResponse.getRetryAfterHeader();
                        }
                    }
                } else {
                    blockUploadFailedAPI = BLOCK_UPLOAD_FAILED_API.BLOCK_UPLOAD_FINALIZE_CALL_FAILED;
                    responseCode = dcAssetBlockUploadFinalizeResponse.getResponseCode();
                    errorBody = dcAssetBlockUploadFinalizeResponse.getErrorBody();
                    requestId = dcAssetBlockUploadFinalizeResponse.getHeader(X_REQUEST_ID_HEADER_NAME);
                    retryAfterHeader = dcAssetBlockUploadFinalizeResponse.getRetryAfterHeader();
                }
            } else {
                //PutBlcok call failed
                blockUploadFailedAPI = BLOCK_UPLOAD_FAILED_API.BLOCK_UPLOAD_PUT_BLOCK_CALL_FAILED;
                // For a PUT failure only the error code is recorded: no body, request id or
                // Retry-After value.
                responseCode = svBlockUploadPutResponseModel.getErrorCode();
            }

        } else {
            //Initialize call failed
            responseCode = dcAssetInitializeUploadResponse.getResponseCode();
            errorBody = dcAssetInitializeUploadResponse.getErrorBody();
            blockUploadFailedAPI = BLOCK_UPLOAD_FAILED_API.BLOCK_UPLOAD_INITIALIZE_CALL_FAILED;
            requestId = dcAssetInitializeUploadResponse.getHeader(X_REQUEST_ID_HEADER_NAME);
            retryAfterHeader = dcAssetInitializeUploadResponse.getRetryAfterHeader();
            // A 404 on initialize marks the result so the caller can retry with the older upload
            // API. The comparison uses equals against the boxed code.
            if (responseCode.equals(404)) {
                // 404: fall back to the old upload API
                svUploadAPIResponseModel.setFallbackToOldAPI(true);
            }
        }

        // The asset URI and id are copied only when a result object was built (finalize completed
        // or monitor DONE). Otherwise they keep the builder's values.
        svUploadAPIResponseModel.setSuccessful(apiCallSuccessful);
        svUploadAPIResponseModel.setErrorBody(errorBody);
        svUploadAPIResponseModel.setResponseCode(responseCode);
        svUploadAPIResponseModel.setRenameInfo(renameInfo);

        if (dcAssetResult != null) {
            svUploadAPIResponseModel.setAssetUri(dcAssetResult.getAssetUri());
            svUploadAPIResponseModel.setAssetId(dcAssetResult.getAssetId());
        }

        svUploadAPIResponseModel.setError(error);
        svUploadAPIResponseModel.setBlockUploadFailedAPI(blockUploadFailedAPI);
        svUploadAPIResponseModel.setXRequestId(requestId);
        svUploadAPIResponseModel.setRetryAfterHeader(retryAfterHeader);
        return svUploadAPIResponseModel;
    }

    // Finalize has completed when it answers with 200 or 201.
    private boolean isFinalizeCallCompleted(Integer responseCode) {
        // A null code gives false, which sends blockUploadFile to the monitor path.
        return (responseCode != null && (responseCode.equals(HttpURLConnection.HTTP_OK) || responseCode.equals(HttpURLConnection.HTTP_CREATED)));
    }

    /**
     * Sends the file size, the locally computed block size, persistence, content type and, for
     * updates, the asset URI as one synchronous initialize request. The response's links and block
     * size drive putBlocks and putFinalize.
     */
    private DCAssetInitializeUploadResponse initializeBlockUpload(DCAssetBlockUploadInitializeBody.Persistence persistence, String contentType, long fileSize, String assetUri) throws IOException, ServiceThrottledException {
        int optimalBlockSize = getOptimalBlockSize(fileSize);
        DCAssetBlockUploadInitializeBody dcAssetBlockUploadInitializeBody = new DCAssetBlockUploadInitializeBody()
                .withBlockSize(optimalBlockSize)
                .withPersistence(persistence)
                .withContentType(contentType)
                .withSize(fileSize)
                .withAssetUri(assetUri);

        DCAssetUploadInitializeInitBuilder dcAssetUploadInitializeInitBuilder = new DCAssetUploadInitializeInitBuilder(dcAssetBlockUploadInitializeBody);
        DCAssetInitializeUploadResponse dcAssetInitializeUploadResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations()
                .blockUploadInitialize().callSync(dcAssetUploadInitializeInitBuilder, null);

        return dcAssetInitializeUploadResponse;
    }

    /*
     * Below method calculates the block size.
     *
     * 1) Files till size of KEEP_ONE_BLOCK_BELOW_FILE_SIZE will have one block only.
     * 2) Otherwise the block size is one third of the file size, kept between
     *    BLOCK_API_MIN_BLOCK_SIZE and BLOCK_API_MAX_BLOCK_SIZE.
     *
     * */
    private int getOptimalBlockSize(long remainingFileSize) {

        // Constraint1 : keep 1 block below KEEP_ONE_BLOCK_BELOW_FILE_SIZE
        if (remainingFileSize <= KEEP_ONE_BLOCK_BELOW_FILE_SIZE) {
            // The value is at most 10 MiB here, so the int cast cannot overflow; an 8 MiB file
            // returns 8,388,608 and becomes one block.
            return (int) remainingFileSize;
        }

        // Constraint2 : keep optimal number of blocks
        long optimalBlockSize = (long) Math.floor(remainingFileSize / 3.0f);

        // Constraint3 : one block cannot be less than the min block size or more than the max block size
        if (optimalBlockSize < BLOCK_API_MIN_BLOCK_SIZE) {
            // Example: a 12 MiB file gives 12,582,912 / 3 = 4,194,304, which is raised to
            // 5,242,880, so the blocks are 5, 5 and 2 MiB. A 90 MiB file gives 30 MiB, which is
            // kept.
            optimalBlockSize = BLOCK_API_MIN_BLOCK_SIZE;
        } else if (optimalBlockSize > BLOCK_API_MAX_BLOCK_SIZE) {
            // Example: a 300 MiB file gives 100 MiB per block, which is lowered to 50 MiB, so six
            // blocks result.
            optimalBlockSize = BLOCK_API_MAX_BLOCK_SIZE;
        }

        // The result is at most 50 MiB, so it fits in an int.
        return (int) optimalBlockSize;
    }

    /**
     * Issues status requests until one fails or reports a status other than IN_PROGRESS. Each
     * round follows the monitor link from the latest response and waits the interval the server
     * gave. There is no round limit; apart from exceptions from callSync, only the server's answer
     * ends the loop.
     */
    private DCUploadStatusResponse pollMonitorStatus(String monitorPollUri) throws IOException, ServiceThrottledException {
        DCUploadStatusResponse dcUploadStatusResponse;
        DCAssetUploadStatusInitBuilder dcAssetUploadStatusInitBuilder = new DCAssetUploadStatusInitBuilder(monitorPollUri);

        dcUploadStatusResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations()
                .uploadStatus().callSync(dcAssetUploadStatusInitBuilder, null);
        while (dcUploadStatusResponse.isSuccessful() && dcUploadStatusResponse.getStatus().equals(DCUploadStatusResponse.Status.IN_PROGRESS)) {
            monitorPollUri = dcUploadStatusResponse.getMonitorLink().getUri();
            try {
                // Thread.sleep reads the retry interval as milliseconds.
                Thread.sleep(dcUploadStatusResponse.getRetryInterval());
            } catch (InterruptedException e) {
                // Catching the interrupt clears the thread's interrupt status, and polling moves
                // straight on to the next request.
                BBLogUtils.logException("Sleep was interrupted while monitor API polling", e);
            }
            dcAssetUploadStatusInitBuilder = new DCAssetUploadStatusInitBuilder(monitorPollUri);
            dcUploadStatusResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations()
                    .uploadStatus().callSync(dcAssetUploadStatusInitBuilder, null);
        }
        return (dcUploadStatusResponse);
    }

    /**
     * The body always carries the content type, Base64 MD5 digest, upload links, the initialize
     * response's upload info and the size. New assets add persistence, file name and
     * duplicate-name policy; updates add the asset URI instead. The request goes to the finalize
     * link returned by initialize.
     */
    private DCAssetBlockUploadFinalizeResponse putFinalize(String fileName, DCAssetBlockUploadInitializeBody.Persistence persistence, String parentUri, DCAssetBlockUploadFinalizeBody.OnDupName onDupName, String md5Digest, String contentType, long fileSize, DCAssetInitializeUploadResponse dcAssetInitializeUploadResponse, String assetId) throws IOException, ServiceThrottledException {
        DCAssetBlockUploadFinalizeBody dcAssetBlockUploadFinalizeBody = new DCAssetBlockUploadFinalizeBody()
                .withContentType(contentType)
                .withContentMd5(md5Digest)
                .withLinks(convertToDCUploadFinalizeLinks(dcAssetInitializeUploadResponse.getLinks()))
                .withUploadInfo(dcAssetInitializeUploadResponse.getUploadInfo())
                .withSize(fileSize);

        if (assetId == null) {
            dcAssetBlockUploadFinalizeBody.withPersistence(persistence)
                    .withName(fileName)
                    .withOnDupName(onDupName);
        } else {
            dcAssetBlockUploadFinalizeBody.withAssetUri(SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(assetId));
        }

        // For PERMANENT uploads the parent URI is set even when it is null, meaning no folder was
        // given.
        if (persistence.equals(DCAssetBlockUploadInitializeBody.Persistence.PERMANENT)) {
            dcAssetBlockUploadFinalizeBody.withParentUri(parentUri);
        }

        DCAssetUploadFinalizeInitBuilder dcAssetUploadFinalizeInitBuilder = new DCAssetUploadFinalizeInitBuilder(dcAssetBlockUploadFinalizeBody, dcAssetInitializeUploadResponse.getLinks().getFinalizeLink().getUri().toString());
        DCAssetBlockUploadFinalizeResponse dcAssetBlockUploadFinalizeResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations()
                .blockUploadFinalize().callSync(dcAssetUploadFinalizeInitBuilder, null);
        return dcAssetBlockUploadFinalizeResponse;
    }

    /**
     * Only the upload links are carried over into the finalize body's links.
     */
    private DCUploadFinalizeLinks convertToDCUploadFinalizeLinks(DCLinks dcLinks) {
        DCUploadFinalizeLinks dcUploadFinalizeLinks = new DCUploadFinalizeLinks();
        dcUploadFinalizeLinks.setUploadLinks(dcLinks.getUploadLinks());
        return dcUploadFinalizeLinks;
    }


    /**
     * Reads the file in order, one block per link, and PUTs the blocks in batches on a
     * three-thread pool. A batch must finish before the next one is read, and any failed PUT stops
     * further batches. Returns the success flag, the last failing status code and the Base64 MD5
     * of the bytes read.
     */
    private SVBlockUploadPutResponseModel putBlocks(File fileToUpload, List<DCUploadLink> dcUploadLinks, Integer blockSize, BlockUploadProgressUpdate blockUploadProgressUpdate) throws IOException, NoSuchAlgorithmException, ExecutionException, InterruptedException {

        boolean putBlocksCallSuccessful = true;
        Integer errorCode = 0;

        String md5Digest = null;
        // With no links, nothing is sent, and the result is successful with a null digest and
        // error code 0.
        if (dcUploadLinks != null && !dcUploadLinks.isEmpty()) {
            Set<Callable<retrofit2.Response>> fileBlocksCallables;

            // Bytes are read only on the calling thread, before the tasks are submitted. This
            // keeps workers away from the stream, and the DigestInputStream updates MD5 in file
            // order, so the digest covers the whole file once all blocks are read.
            FileInputStream fileInputStream = new FileInputStream(fileToUpload);
            MessageDigest md = MessageDigest.getInstance(MD5);
            DigestInputStream dis = new DigestInputStream(fileInputStream, md);
            ExecutorService executorService = Executors.newFixedThreadPool(FIXED_THREAD_POOL_SIZE);

            try {
                URI dcUploadURI = dcUploadLinks.get(0).getUri();
                // The rest client's base URL keeps only the first link's scheme and host. Each PUT
                // is still given its link's full URI string.
                String baseURI = dcUploadURI.getScheme() + HTTP_SCHEMA_HOST_CONNECTOR + dcUploadURI.getHost();

                DCRestClientBuilder restClientBuilder = new DCRestClientBuilder(baseURI);
                DCRestClient dcRestClient = new DCRestClient(restClientBuilder.createDCRestClient());
                dcRestClient.setContentType(PUT_BLOCK_CONTENT_TYPE);

                fileBlocksCallables = new HashSet<>();

                // Holds the latest bytesWritten of each block, indexed by link. Progress is
                // reported as the sum: with 5 MiB blocks, block 0 done and block 1 at 2 MiB,
                // update receives 7 MiB.
                long[] blockBytesUploaded = new long[dcUploadLinks.size()];

                // Blocks are sent in groups of FIXED_THREAD_POOL_SIZE, one group at a time
                for (int currentPointer = 0; currentPointer < dcUploadLinks.size(); currentPointer += FIXED_THREAD_POOL_SIZE) {
                    // Fills one batch of up to three links; for example, 7 links form batches 0–2,
                    // 3–5 and 6.
                    for (int bcounter = 0; bcounter < FIXED_THREAD_POOL_SIZE; bcounter++) {

                        int uploadLinkIndex = currentPointer + bcounter;
                        if (uploadLinkIndex >= dcUploadLinks.size()) {
                            break;
                        }

                        final int linkIndexCopy = uploadLinkIndex;

                        DCUploadLink dcUploadLink = dcUploadLinks.get(uploadLinkIndex);
                        // Each block takes the block size or whatever remains, so the last one is
                        // shorter. A 12 MiB file with 5 MiB blocks reads 5, 5 and 2 MiB.
                        int dataChunkToUpload = (fileInputStream.available() > blockSize) ? blockSize : fileInputStream.available();
                        byte[] dataToUpload = new byte[dataChunkToUpload];
                        dis.read(dataToUpload, 0, dataChunkToUpload);

                        // Refers to the same array that every task writes into.
                        long[] blockBytesUploadedCopy = blockBytesUploaded;

                        // Each task runs one synchronous PUT of its block's bytes. Progress is
                        // written and reported only when a callback was given, and it is called on
                        // the worker thread.
                        fileBlocksCallables.add(() -> (dcRestClient.putSynchronously(dcUploadLink.getUri().toString(), null, dataToUpload, new DCRestClient.DCProgressHandler() {
                            @Override
                            public void onRequestProgress(long bytesWritten, long contentLength) {
                                if (blockUploadProgressUpdate != null) {
                                    blockBytesUploadedCopy[linkIndexCopy] = bytesWritten;
                                    long totalBytesOverAllBlocks = 0;
                                    for (long bytesUploaded : blockBytesUploadedCopy) {
                                        totalBytesOverAllBlocks += bytesUploaded;
                                    }
                                    blockUploadProgressUpdate.update(totalBytesOverAllBlocks);
                                }
                            }
                        })));
                    }

                    try {
                        // invokeAll returns only after every task in the batch has finished. If a
                        // task threw, get() rethrows that as an ExecutionException out of this
                        // method.
                        List<Future<retrofit2.Response>> putReturnValues = executorService.invokeAll(fileBlocksCallables);

                        for (Future<retrofit2.Response> putReturnValue : putReturnValues) {
                            retrofit2.Response mResponse = putReturnValue.get();
                            // A null or non-2xx response fails the batch. The other responses are
                            // still checked, so errorCode ends up as the last failure met in the
                            // set's iteration order.
                            if (mResponse == null || !mResponse.isSuccessful()) {
                                if (mResponse != null) {
                                    errorCode = mResponse.code();
                                } else {
                                    errorCode = -1;
                                }
                                BBLogUtils.logError("PUT block call failed with error code = " + errorCode);
                                putBlocksCallSuccessful = false;
                            }
                        }

                    } catch (CancellationException e) {
                        // Raised by get() when a task was cancelled; it is recorded as a failure
                        // with code -1.
                        BBLogUtils.logException("Put block failed", e);
                        putBlocksCallSuccessful = false;
                        errorCode = -1;
                    }

                    // Clearing the set keeps earlier tasks out of the next batch. Stopping after a
                    // failed batch means later blocks are never read or sent.
                    fileBlocksCallables.clear();
                    if (!putBlocksCallSuccessful)
                        break;
                }
            } finally {
                // Runs on both success and exception. shutdown lets already submitted tasks
                // finish, and closing the digest stream also closes the file stream.
                executorService.shutdown();
                dis.close();
            }
            // Reached only when no exception escaped. NO_WRAP keeps the Base64 digest on one line
            // for the finalize body.
            md5Digest = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        }

        SVBlockUploadPutResponseModel svBlockUploadPutResponseModel = new SVBlockUploadPutResponseModel();
        svBlockUploadPutResponseModel.setSucessful(putBlocksCallSuccessful);
        svBlockUploadPutResponseModel.setMd5Digest(md5Digest);
        svBlockUploadPutResponseModel.setErrorCode(errorCode);
        return svBlockUploadPutResponseModel;
    }

    /**
     * Receives the running total of bytes written across all blocks, from pool threads, whenever
     * any block reports progress.
     */
    public interface BlockUploadProgressUpdate {
        public void update(long totalBytesUploaded);
    }

}
