/*
 * Starts a direct upload of a local file to cloud storage. performAssetUpload stores the item,
 * file, new-file flag, completion handler and Handler in fields, then initAssetUpload sends a PUT
 * to the item's raw URL with mode=initiate. On a 202 reply, the reply's content type picks an S3
 * or Azure uploader. That uploader is then handed the init reply and the file on the main looper's
 * thread. Network failures and other replies become asset exceptions passed to the completion
 * handler's onError, and cancelUpload forwards to whichever uploader was created.
 */
package com.adobe.creativesdk.foundation.internal.storage.directUpload;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.IAdobeDCXComponentRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.amazons3.AWSUploader;
import com.adobe.creativesdk.foundation.internal.storage.directUpload.azure.AzureUploader;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceItem;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.storage.model.services.IAdobeStorageResourceRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DirectUploadService {

    protected AdobeStorageResourceItem resourceItem;
    protected Boolean isNewFile;

    private File localAsset;
    /**
     * Stays null until the init reply has chosen a backend, so a cancel before that point reaches
     * nothing.
     */
    private DirectUploader uploader;
    protected long fileSize;

    protected IAdobeStorageResourceRequestCompletionHandler completionHandler;
    protected Handler handler;
    protected AdobeNetworkHttpService service;

    /**
     * Created per successful init reply and bound to the main looper; it is used only to hand the
     * upload start to the main thread.
     */
    private Handler mainHandler;

    /**
     * Passed unchanged to the chosen uploader, which uses it to pick its request and response
     * helpers.
     */
    private final AdobeCloudServiceType adobeCloudServiceType;


    /**
     * The service supplies the base URL for the init request and sends it; nothing else is set up
     * until performAssetUpload is called.
     */
    public DirectUploadService(AdobeNetworkHttpService activeService, AdobeCloudServiceType fadobeCloudServiceType) {
        this.service = activeService;
        this.adobeCloudServiceType = fadobeCloudServiceType;
    }


    /**
     * Relies on performAssetUpload having filled resourceItem, localAsset, isNewFile, handler and
     * completionHandler first. The URL is the service base URL, then the item's href, then
     * "/:raw?mode=initiate".
     */
    protected void initAssetUpload() {

        URL url = null;

        try {
            String href = this.resourceItem.href.toString();
            url = new URL(service.baseURL() + href + "/:raw?mode=initiate");

            AdobeNetworkHttpRequest initUploadRequest = new AdobeNetworkHttpRequest(url, AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT, null);
            // A null item type is sent as an empty Content-Type header rather than leaving the
            // header out.
            initUploadRequest.setRequestProperty("Content-Type", (this.resourceItem.type == null) ? "" : this.resourceItem.type);
            // Declares the full byte length of the local file before any content is sent.
            initUploadRequest.setRequestProperty("X-Content-Length", String.valueOf(localAsset.length()));
            // The two string pieces join into "application/vnd.adobe.azurecredentials+json", so
            // the server may answer with either Azure or S3 credentials.
            initUploadRequest.setRequestProperty("Accept", "application/vnd.adobe.azure" + "credentials+json,application/vnd.adobe.s3credentials+json");

            // For an existing file, If-Match "*" makes the request conditional on the resource
            // already existing, as HTTP defines it; new files send no such condition.
            if (!isNewFile) {
                initUploadRequest.setRequestProperty("If-Match", "*");
            }
            service.getResponseForDataRequest(initUploadRequest, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {
                @Override
                public void onSuccess(AdobeNetworkHttpResponse initUploadResponse) {
                    // Only a 202 with no attached network exception counts as a successful
                    // initiate; every other status goes to the error branch below.
                    if (initUploadResponse.getNetworkException() == null && initUploadResponse.getStatusCode() == 202) {

                        // Takes the first content-type value. For example,
                        // "application/vnd.adobe.s3credentials+json; charset=utf-8" is cut at the
                        // semicolon and trimmed to "application/vnd.adobe.s3credentials+json".
                        String contentType = (String) ((List) initUploadResponse.getHeaders().get("content-type")).get(0);
                        contentType = contentType.split(";")[0].trim();

                        // The response content type tells which cloud storage backend to upload to
                        if (contentType.equalsIgnoreCase("application/vnd.adobe.s3credentials+json")) {
                            uploader = new AWSUploader(service, adobeCloudServiceType, resourceItem, isNewFile, completionHandler, handler);
                        } else if (contentType.equalsIgnoreCase("application/vnd.adobe.azurecredentials+json")) {
                            uploader = new AzureUploader(service, adobeCloudServiceType, resourceItem, isNewFile, completionHandler, handler);
                        } else {
                            // An unrecognised credentials type is turned into an error from the
                            // reply itself, and the return stops the upload here.
                            AdobeAssetException assetError = AdobeStorageSession.getAssetErrorFromResponse(initUploadResponse);
                            callAssetErrorHandler(completionHandler, handler, assetError);
                            return;
                        }

                        // With any other content type no uploader is created, and the error
                        // callback is invoked instead.
                        if(uploader!=null) {
                            mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The uploader receives the same init reply, from which it
                                    // reads its storage credentials and target.
                                    uploader.startAssetUpload(initUploadResponse, localAsset);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }

                    } else {
                        AdobeAssetException assetError = AdobeStorageSession.getAssetErrorFromResponse(initUploadResponse);
                        callAssetErrorHandler(completionHandler, handler, assetError);
                    }
                }

                @Override
                public void onError(AdobeNetworkException e) {
                    // Transport-level failures are mapped to a storage error before reaching the
                    // caller.
                    AdobeAssetException assetError = AdobeStorageSession.getStorageError(e);
                    callAssetErrorHandler(completionHandler, handler, assetError);
                }
            }, handler);


        } catch (MalformedURLException e) {
            AdobeLogger.log(Level.WARN, "Error forming init url", e.getMessage());
        }

    }


    /**
     * Forwards to initComponentUpload in this class with the same arguments, reordered.
     */
    private void performComponentUpload(AdobeDCXComponent component, AdobeDCXComposite compositeAsset, File file, Boolean newFile,
                                        IAdobeDCXComponentRequestCompletionHandler completionHandler, Handler handler){
        initComponentUpload(compositeAsset, component,file, newFile, completionHandler, handler);

    }
    private void initComponentUpload(AdobeDCXComposite compositeAsset, AdobeDCXComponent component, File file, Boolean newFile,
                                    IAdobeDCXComponentRequestCompletionHandler completionHandler, Handler handler){
    }


    /**
     * Has an effect only once an init reply has produced an uploader; the uploader decides what is
     * actually stopped.
     */
    public void cancelUpload(){
        if(uploader!=null){
            uploader.cancelUpload();
        }
    }


    /**
     * Entry point for an asset upload. Each call overwrites the shared fields, so one instance
     * tracks one upload at a time; fileSize is not set here.
     */
    public void performAssetUpload(AdobeStorageResourceItem actualResourceItem,
                            File sourceFile,
                            Boolean newFile,
                            IAdobeStorageResourceRequestCompletionHandler completionHandler,
                            Handler handler)
    {
        this.completionHandler = completionHandler;
        this.resourceItem = actualResourceItem;
        this.handler = handler;
        this.isNewFile = newFile;
        this.localAsset = sourceFile;
        initAssetUpload();
    }

    /**
     * With a Handler, onError is posted to that Handler's thread. Without one, run() is called
     * directly on the new Thread object, so onError executes synchronously on the calling thread.
     */
    private void callAssetErrorHandler(final IAdobeStorageResourceRequestCompletionHandler completionHandler, Handler handler, final AdobeAssetException e) {

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    completionHandler.onError(e);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    completionHandler.onError(e);
                }
            }).run();
        }

    }

}
