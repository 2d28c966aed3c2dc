/*
 * Uploads a file to the document cloud service in blocks and reports the outcome in one response
 * model. It first initializes a block upload with a block size derived from the file length. It
 * then reads the file in order, PUTs the blocks to the returned upload links in parallel batches
 * of three, and computes an MD5 over every byte read. Next it finalizes with that digest and, if
 * finalize does not return a completed asset, polls the monitor link until the status leaves
 * IN_PROGRESS. The first stage that fails stops the chain; its name, response code, error body,
 * retry-after header and request id are copied into the model. Both public entry points run
 * through blockUploadFile, and each call fetches the API client from the shared helper singleton.
 */
package com.adobe.fas.network.service.blockupload;

import android.text.TextUtils;
import android.util.Base64;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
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
import com.adobe.libs.services.blockUpload.SVBlockUploadAPI;
import com.adobe.libs.services.blockUpload.SVBlockUploadPutResponseModel;
import com.adobe.libs.services.blockUpload.SVUploadAPIResponseModel;
import com.adobe.libs.services.blockUpload.SVUploadAPIResponseModelBuilder;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Response;

public class FasBlockUploadApi extends SVBlockUploadAPI {

    /**
     * Lower bound for a block when a file is split into blocks; 5 MiB is 5242880 bytes.
     */
    private final long BLOCK_API_MIN_BLOCK_SIZE = 5 * 1024 * 1024;
    /**
     * Upper bound for a block; larger files get more blocks instead of bigger ones.
     */
    private final long BLOCK_API_MAX_BLOCK_SIZE = 50 * 1024 * 1024;
    /**
     * Files of at most this size (10 MiB) are sent as one block whose size equals the file length.
     */
    private final long KEEP_ONE_BLOCK_BELOW_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * Algorithm name passed to MessageDigest for the content digest sent at finalize.
     */
    private final String MD5 = "MD5";
    /**
     * Joins the scheme and host of the first upload link into the base URL for the block PUT
     * client.
     */
    private final String HTTP_SCHEMA_HOST_CONNECTOR = "://";


    /**
     * Replaces the content of an existing asset: persistence is always PERMANENT, no parent or
     * duplicate-name policy is given, and the non-null assetUri makes finalize identify the target
     * by asset URI instead of by name.
     */
    @Override
    public SVUploadAPIResponseModel updateExistingFile(File file, String assetUri, String mimeType)
            throws IOException, ExecutionException, NoSuchAlgorithmException, InterruptedException,
            ServiceThrottledException {
        return blockUploadFile(file, DCAssetBlockUploadInitializeBody.Persistence.PERMANENT, null, null, assetUri, mimeType);
    }

    /**
     * Creates a new asset: the MIME type is derived from the file path, and a null assetUri makes
     * finalize send persistence, file name and duplicate-name policy.
     */
    @Override
    public SVUploadAPIResponseModel blockUploadNewFile(File file,
                                                       DCAssetBlockUploadInitializeBody.Persistence persistennce,
                                                       String parentURI,
                                                       DCAssetBlockUploadFinalizeBody.OnDupName onDupName,
                                                       final BlockUploadProgressUpdate blockUploadProgressUpdate
    )
            throws IOException, ExecutionException, NoSuchAlgorithmException, InterruptedException,
            ServiceThrottledException {
        String mimeType = SVFileUtils.getBlueHeronMimeTypeForFile(file.getAbsolutePath());

        return blockUploadFile(file, persistennce, parentURI, onDupName, null, mimeType);
    }


    /**
     * Runs initialize, block PUTs, finalize and optional monitor polling in that order, stopping
     * at the first unsuccessful stage; the returned model always exists and carries either the
     * asset URI and id or the failed stage's details.
     */
    private SVUploadAPIResponseModel blockUploadFile(File file,
                                                     DCAssetBlockUploadInitializeBody.Persistence persistennce,
                                                     String parentURI,
                                                     DCAssetBlockUploadFinalizeBody.OnDupName onDupName,
                                                     String assetUri,
                                                     String mimeType)
            throws ExecutionException, NoSuchAlgorithmException, IOException, InterruptedException,
            ServiceThrottledException {

        // Created before any call so that the initialize branch can set the fallback flag on it.
        SVUploadAPIResponseModel uploadAPIResponseModel = new SVUploadAPIResponseModelBuilder().createARUploadAPIResponseModel();

        final long fileSize = file.length();
        String errorBody = null;
        // Stays -1 on paths where no stage supplies a code, such as a completed upload.
        Integer responseCode = -1;
        String retryAfterHeader = null;
        String failedApi = null;
        String requestId = null;

        boolean isSuccessful = false;

        DCAssetResult assetResult = null;
        DCError error = null;
        DCRenameInfo renameInfo = null;

        String fileName = null;
        // For an existing asset, its DC-form URI is sent in the initialize body through the
        // assetUri argument; for new files it stays null.
        if (assetUri != null) {
            DCAPIClient client = SVDCApiClientHelper.getInstance().getDCAPIClient();
            fileName = client.getDCAssetUri(assetUri);
        }
        // An empty or null MIME type falls back to the generic binary type so initialize and
        // finalize always get a content type.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        DCAssetInitializeUploadResponse assetInitiateUploadResponse = initializeBlockUpload(persistennce, mimeType, fileSize, fileName);

        if (assetInitiateUploadResponse.isSuccessful()) {
            // Blocks are cut using the block size from the initialize response, not the size
            // requested, so the number of slices matches the upload links the service returned.
            SVBlockUploadPutResponseModel putBlockResponse = putBlocks(
                    file, assetInitiateUploadResponse.getLinks().getUploadLinks(), assetInitiateUploadResponse.getBlockSize());
            if (putBlockResponse.getSucessful()) {
                String parentDCUri = null;

                // A parent folder is resolved only for PERMANENT uploads with a parent given;
                // otherwise finalize receives a null parent.
                if (persistennce.equals(DCAssetBlockUploadInitializeBody.Persistence.PERMANENT)) {
                    if (parentURI != null) {
                        parentDCUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCFolderUri(parentURI);
                    }
                }

                DCAssetBlockUploadFinalizeResponse assetUploadFinalizeResponse =
                        putFinalize(file.getName(), persistennce,
                                parentDCUri, onDupName, putBlockResponse.getMd5Digest(),
                                mimeType, fileSize, assetInitiateUploadResponse, assetUri);
                if (assetUploadFinalizeResponse.isSuccessful()) {
                    renameInfo = assetUploadFinalizeResponse.getRenameInfo();
                    // Finalize counts as complete only with status 200 or 201 and both asset URI
                    // and id present; any other successful response, for example 202, goes on to
                    // poll the monitor link.
                    if (isFinalizeCallCompleted(assetUploadFinalizeResponse.getResponseCode()) && assetUploadFinalizeResponse.getAssetUri() != null && assetUploadFinalizeResponse.getAssetId() != null) {
                        isSuccessful = true;
                        assetResult = new DCAssetResult().withAssetUri(assetUploadFinalizeResponse.getAssetUri()).
                                withAssetId(assetUploadFinalizeResponse.getAssetId());
                    } else {
                        DCUploadStatusResponse uploadStatusResponse = pollMonitorStatus(assetUploadFinalizeResponse.getMonitorLink().getUri());
                        if (uploadStatusResponse.isSuccessful()) {
                            if (uploadStatusResponse.getStatus().equals(DCUploadStatusResponse.Status.DONE)) {
                                isSuccessful = true;
                                assetResult = uploadStatusResponse.getAssetResult();
                            } else if (uploadStatusResponse.getStatus().equals(DCUploadStatusResponse.Status.FAILED)) {
                                // The status request itself succeeded, so the model is marked
                                // successful while the service's failure travels in the error
                                // object and, when present, the error's status code.
                                isSuccessful = true;
                                failedApi = "upload status failed";
                                requestId = uploadStatusResponse.getHeader("x-request-id");
                                if (uploadStatusResponse.getError() != null) {
                                    responseCode = uploadStatusResponse.getError().getStatus();
                                    error = uploadStatusResponse.getError();
                                }
                            } else {
                                // Any other final status is reported as successful without an asset result
                                isSuccessful = true;
                            }
                        } else {
                            // An unsuccessful status request (not a FAILED status) is reported
                            // with its HTTP details under the same failed-stage label.
                            isSuccessful = false;
                            failedApi = "upload status failed";
                            responseCode = uploadStatusResponse.getResponseCode();
                            errorBody = uploadStatusResponse.getErrorBody();
                            retryAfterHeader = uploadStatusResponse.getRetryAfterHeader();
                            requestId = uploadStatusResponse.getHeader("x-request-id");
                        }
                    }
                } else {
                    isSuccessful = false;
                    failedApi = "finalize failed";
                    responseCode = assetUploadFinalizeResponse.getResponseCode();
                    errorBody = assetUploadFinalizeResponse.getErrorBody();
                    retryAfterHeader = assetUploadFinalizeResponse.getRetryAfterHeader();
                    requestId = assetUploadFinalizeResponse.getHeader("x-request-id");
                }
            } else {
                // A block failure has no error body, retry header or request id; only the code
                // from putBlocks (-1 when a response was missing or a batch was cancelled).
                isSuccessful = false;
                failedApi = "put block failed";
                responseCode = putBlockResponse.getErrorCode();
            }
        } else {
            isSuccessful = false;
            failedApi = "initialize failed";
            responseCode = assetInitiateUploadResponse.getResponseCode();
            errorBody = assetInitiateUploadResponse.getErrorBody();
            retryAfterHeader = assetInitiateUploadResponse.getRetryAfterHeader();
            requestId = assetInitiateUploadResponse.getHeader("x-request-id");
            // A 404 on initialize sets the fallback flag so the caller can switch to a non-block
            // upload path.
            if (responseCode.equals(404)) {
                uploadAPIResponseModel.setFallbackToOldAPI(true);
            }
        }
        // Every field is copied on every path; fields from stages that were never reached stay
        // null.
        uploadAPIResponseModel.setSuccessful(isSuccessful);
        uploadAPIResponseModel.setErrorBody(errorBody);
        uploadAPIResponseModel.setResponseCode(responseCode);
        uploadAPIResponseModel.setRenameInfo(renameInfo);
        if (assetResult != null) {
            uploadAPIResponseModel.setAssetUri(assetResult.getAssetUri());
            uploadAPIResponseModel.setAssetId(assetResult.getAssetId());
        }
        uploadAPIResponseModel.setError(error);
        uploadAPIResponseModel.setBlockUploadFailedAPI(failedApi);
        uploadAPIResponseModel.setXRequestId(requestId);
        uploadAPIResponseModel.setRetryAfterHeader(retryAfterHeader);

        return uploadAPIResponseModel;
    }

    /**
     * A null code counts as not completed, so callers need no null check.
     */
    private boolean isFinalizeCallCompleted(Integer responseCode) {
        return (responseCode != null && (responseCode.equals(200) || responseCode.equals(201)));
    }


    /**
     * The assetUri parameter receives the DC-form URI computed in blockUploadFile, or null for new
     * files.
     */
    private DCAssetInitializeUploadResponse initializeBlockUpload(final DCAssetBlockUploadInitializeBody.Persistence persistence, final String contentType, final long fileSize, final String assetUri)
            throws IOException, ServiceThrottledException {
        // This size is only a request; the size actually used for slicing comes back in the
        // response.
        final int optimalblockSize = getOptimalBlockSize(fileSize);
        DCAssetBlockUploadInitializeBody blockUploadInitModel = new DCAssetBlockUploadInitializeBody().
                withBlockSize(optimalblockSize).withPersistence(persistence).withContentType(contentType).withSize(fileSize).withAssetUri(assetUri);

        DCAssetUploadInitializeInitBuilder assetUploadInitBuilder = new DCAssetUploadInitializeInitBuilder(blockUploadInitModel);
        DCAPIClient client = SVDCApiClientHelper.getInstance().getDCAPIClient();
        DCAssetInitializeUploadResponse response =
                client.getAssetOperations().blockUploadInitialize().callSync(assetUploadInitBuilder, null);
        return response;
    }

    /**
     * Example: 8 MiB returns 8388608 as one block; 12 MiB gives floor(12/3) = 4 MiB, raised to 5
     * MiB; 30 MiB gives 10 MiB; 300 MiB gives 100 MiB, capped at 50 MiB, so files above 150 MiB
     * get more than three blocks.
     */
    private int getOptimalBlockSize(long fileSize) {
        if (fileSize <= KEEP_ONE_BLOCK_BELOW_FILE_SIZE)
            return (int) fileSize;
        // The division is done in float, so for large sizes the quotient is rounded to float
        // precision before flooring.
        long blockSize = (long) Math.floor((float) fileSize / 3.0F);
        if (blockSize < BLOCK_API_MIN_BLOCK_SIZE)
            return (int) BLOCK_API_MIN_BLOCK_SIZE;
        if (blockSize > BLOCK_API_MAX_BLOCK_SIZE)
            return (int) BLOCK_API_MAX_BLOCK_SIZE;
        return (int) blockSize;
    }

    /**
     * Requests the upload status from the monitor URI and keeps polling while the service answers
     * successfully with IN_PROGRESS; the first response that is unsuccessful or has any other
     * status is returned as is.
     */
    private DCUploadStatusResponse pollMonitorStatus(String monitorUri) throws IOException, ServiceThrottledException {
        DCUploadStatusResponse uploadStatusResponse;

        DCAssetUploadStatusInitBuilder assetUploadStatusInitBuilder =
                new DCAssetUploadStatusInitBuilder(monitorUri);
        DCAPIClient client = SVDCApiClientHelper.getInstance().getDCAPIClient();
        uploadStatusResponse =
                client.getAssetOperations().uploadStatus().callSync(assetUploadStatusInitBuilder, null);

        while (uploadStatusResponse.isSuccessful() &&
                uploadStatusResponse.getStatus().equals(DCUploadStatusResponse.Status.IN_PROGRESS)) {

            // Each round uses the monitor link from the latest response rather than the original
            // URI.
            String tmpMonitorUri = uploadStatusResponse.getMonitorLink().getUri();

            try {
                // Waits the retry interval supplied by the service; an interrupt is logged and
                // polling continues with the next request.
                Thread.sleep(uploadStatusResponse.getRetryInterval());
            } catch (InterruptedException e) {
                BBLogUtils.logException("Sleep was interrupted while monitor API polling", e);
            }

            assetUploadStatusInitBuilder = new DCAssetUploadStatusInitBuilder(tmpMonitorUri);
            uploadStatusResponse =
                    client.getAssetOperations().uploadStatus().callSync(assetUploadStatusInitBuilder, null);

        }

        return uploadStatusResponse;
    }

    /**
     * Builds and sends the finalize request to the finalize link from the initialize response,
     * carrying the content type, Base64 MD5, size, the upload links and the initialize upload
     * info.
     */
    private DCAssetBlockUploadFinalizeResponse putFinalize(final String name, DCAssetBlockUploadInitializeBody.Persistence persistence,
                                                           String parentDcURI, DCAssetBlockUploadFinalizeBody.OnDupName onDupName,
                                                           String contentMD5, String contentType, long size,
                                                           DCAssetInitializeUploadResponse assetInitiateUploadResponse, String assetUri)
            throws IOException, ServiceThrottledException {
        DCAssetBlockUploadFinalizeBody finalizeBlockUploadModel = new DCAssetBlockUploadFinalizeBody().
                withContentType(contentType).withContentMd5(contentMD5).
                withLinks(convertToDCUploadFinalizeLinks(assetInitiateUploadResponse.getLinks())).
                withUploadInfo(assetInitiateUploadResponse.getUploadInfo()).withSize(size);

        String finalizeBlockUploadURL = assetInitiateUploadResponse.getLinks().getFinalizeLink().getUri().toString();
        // New files are identified by name, persistence and duplicate-name policy; existing assets
        // only by their DC-form asset URI.
        if (assetUri == null) {
            finalizeBlockUploadModel.withPersistence(persistence).
                    withName(name).
                    withOnDupName(onDupName);
        } else {
            DCAPIClient client = SVDCApiClientHelper.getInstance().getDCAPIClient();
            // The raw assetUri from blockUploadFile is converted here again, separately from the
            // conversion used for initialize.
            finalizeBlockUploadModel.withAssetUri(client.getDCAssetUri(assetUri));
        }

        // The parent URI is set only for PERMANENT uploads, and it may be null when no parent was
        // given.
        if (persistence.equals(DCAssetBlockUploadInitializeBody.Persistence.PERMANENT)) {
            finalizeBlockUploadModel.withParentUri(parentDcURI);
        }
        DCAssetUploadFinalizeInitBuilder assetUploadFinalizeInitBuilder = new DCAssetUploadFinalizeInitBuilder(finalizeBlockUploadModel, finalizeBlockUploadURL);
        DCAPIClient client = SVDCApiClientHelper.getInstance().getDCAPIClient();
        DCAssetBlockUploadFinalizeResponse response =
                client.getAssetOperations().blockUploadFinalize().callSync(assetUploadFinalizeInitBuilder, null);

        return response;
    }

    /**
     * Only the upload links are carried into the finalize body's links object.
     */
    private DCUploadFinalizeLinks convertToDCUploadFinalizeLinks(DCLinks links) {
        DCUploadFinalizeLinks dcUploadFinalizeLinks = new DCUploadFinalizeLinks();
        dcUploadFinalizeLinks.setUploadLinks(links.getUploadLinks());
        return dcUploadFinalizeLinks;
    }

    /**
     * Reads the file on the calling thread in link order, one slice per link, and uploads each
     * batch of up to three slices in parallel. It returns success, the last failing code and the
     * Base64 MD5 of all bytes read. A null or empty link list reads nothing and reports success
     * with code 0 and a null digest.
     */
    private SVBlockUploadPutResponseModel putBlocks(File file, final List<DCUploadLink> uploadLinks, final Integer blockSize)
            throws IOException, NoSuchAlgorithmException, ExecutionException, InterruptedException {
        String hash = null;
        boolean putBlockSuccessful = true;

        int errorCode = 0;
        if (uploadLinks != null && !uploadLinks.isEmpty()) {
            // Batch size and thread-pool size; a batch finishes completely before the next batch
            // is read.
            int nThreads = 3;

            final FileInputStream fileInputStream = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance(MD5);
            DigestInputStream md5inputStream = new DigestInputStream(fileInputStream, messageDigest);
            ExecutorService executorService = Executors.newFixedThreadPool(nThreads);

            try {
                // One REST client is built from the scheme and host of the first link and used for
                // every block; each PUT still targets its link's full URI.
                URI uri = uploadLinks.get(0).getUri();
                String schema = uri.getScheme();
                String host = uri.getHost();
                String completeUrl = schema + HTTP_SCHEMA_HOST_CONNECTOR + host;
                DCRestClient dcApiClient = new DCRestClient(new DCRestClientBuilder(completeUrl).createDCRestClient());
                dcApiClient.setContentType("text/plain");

                // Each callable captures its own link and buffer, so the unordered set does not
                // affect which bytes go where.
                Set<Callable<Response>> callables = new HashSet<Callable<Response>>();
                for (int i = 0; i < uploadLinks.size(); i += nThreads) {
                    for (int j = 0; j < nThreads && (i + j) < uploadLinks.size(); j++)
                    {
                        final DCUploadLink uploadLink = uploadLinks.get(i + j);
                        // Each slice is the smaller of the block size and the bytes still
                        // available, so the last slice carries the remainder; for example 12 MiB
                        // with 5 MiB blocks gives 5, 5 and 2 MiB.
                        int currentBlockSize = (fileInputStream.available() > blockSize)? blockSize : fileInputStream.available();
                        final byte[] buf = new byte[currentBlockSize];
                        // Reading through the digest stream updates the MD5 in file order, even
                        // though the PUTs themselves run concurrently.
                        md5inputStream.read(buf, 0, currentBlockSize);
                        Callable<Response> callable = () -> {
                            return dcApiClient.putSynchronously(uploadLink.getUri().toString(), (HashMap) null /*headers*/, buf, null /*progressRequestUpdate*/);
                        };
                        callables.add(callable);
                    }
                    List<Future<Response>> futures = null;
                    try {
                        // invokeAll blocks until every PUT in the batch has finished; future.get
                        // rethrows a failed call as ExecutionException, which propagates to the
                        // caller.
                        futures = executorService.invokeAll(callables);
                        Iterator<Future<Response>> itr = futures.iterator();
                        while (itr.hasNext()) {
                            Future<Response> future = itr.next();
                            Response response = future.get();
                            // A null response or a non-2xx status marks the upload failed;
                            // errorCode keeps the code of the last failing future in the batch, or
                            // -1 for a null response.
                            if (response == null || !response.isSuccessful()) {
                                errorCode = response != null ? response.code() : -1;
                                BBLogUtils.logError("PUT block call failed with error code = " + errorCode);
                                putBlockSuccessful = false;
                            }
                        }
                    } catch (CancellationException e) {
                        BBLogUtils.logException("Put block failed", e);
                        putBlockSuccessful = false;
                        errorCode = -1;
                    }
                    // Cleared so that the next batch submits only its own slices.
                    callables.clear();
                    // After a failed batch no further slices are read or sent.
                    if (!putBlockSuccessful) {
                        break;
                    }
                }
            } finally {
                // The pool is shut down, and closing the digest stream also closes the underlying
                // file stream. This runs whether the loop ends normally or throws.
                executorService.shutdown();
                md5inputStream.close();
            }

            // The digest is taken after the streams close and covers exactly the bytes read; it is
            // Base64-encoded without line breaks for the finalize body.
            byte[] digest = messageDigest.digest();
            hash = Base64.encodeToString(digest, Base64.NO_WRAP);
        }

        // The digest and error code are returned alongside the flag so blockUploadFile can pass
        // the MD5 to finalize or report the failure code.
        SVBlockUploadPutResponseModel response = new SVBlockUploadPutResponseModel();
        response.setSucessful(putBlockSuccessful);
        response.setMd5Digest(hash);
        response.setErrorCode(errorCode);

        return response;
    }
}
