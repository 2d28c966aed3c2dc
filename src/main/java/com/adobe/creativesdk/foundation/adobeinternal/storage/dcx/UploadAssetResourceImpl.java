/*
 * Uploads one component file as part of a composite push and folds its progress into a shared
 * composite request handle. perform first checks whether that handle is cancelled, then adds the
 * file's units to the handle's total and starts session.uploadComponent. A 404, 409 or 412 status
 * on completion triggers one more upload with componentIsNew flipped; any other outcome is
 * reported directly. Each outcome reaches the PushComponentTracker, and also the
 * ComponentManagerWrapper when the component is unmanaged. Cancellation handlers on each upload
 * handle report a cancelled error.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkCompositeHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.net.HttpURLConnection;

/**
 * Each instance is built for a single component and keeps everything perform needs, so the upload
 * callbacks can report without further lookups.
 */
class UploadAssetResourceImpl implements  AdobeDCXCompositeXfer.UploadAssetResource
{
    final AdobeDCXComponent component;
    final AdobeDCXComposite composite;
    final AdobeNetworkCompositeHttpTaskHandle compRequest;
    final boolean isUnmanagedComponent;
    final ComponentManagerWrapper componentManagerWrapper;
    final PushComponentTracker tracker;
    final IAdobeSessionProtocol session;
    /**
     * Chooses the upload mode for the first attempt; the retry passes the opposite value.
     */
    final boolean componentIsNew;
    /**
     * Passed to the wrapper only when an upload completes, not on cancellation.
     */
    final String ucid;
    UploadAssetResourceImpl(AdobeDCXComponent component, AdobeDCXComposite composite, AdobeNetworkCompositeHttpTaskHandle compRequest, boolean isUnmanagedComponent,
                            ComponentManagerWrapper componentManagerWrapper, PushComponentTracker tracker, final IAdobeSessionProtocol session, boolean componentIsNew, String ucid) {
        this.component = component;
        this.composite = composite;
        this.compRequest = compRequest;
        this.isUnmanagedComponent = isUnmanagedComponent;
        this.componentManagerWrapper = componentManagerWrapper;
        this.tracker = tracker;
        this.session = session;
        this.componentIsNew = componentIsNew;
        this.ucid = ucid;
    }

    @Override
    public void perform(final String filePath) {
        // Upload or synch the file
        final long resourceContentLength = AdobeDCXCompositeXfer.getContentLength(filePath, component, composite);
        // A cancelled composite request skips the upload entirely and reports a cancellation error
        // with a null file path to the tracker.
        if (compRequest.isCancelled()) {
            AdobeNetworkException e = new AdobeNetworkException(AdobeNetworkException.AdobeNetworkErrorCode.AdobeNetworkErrorCancelled);
            if (isUnmanagedComponent) {
                componentManagerWrapper.didUploadComponent(component, composite, filePath, null, e);
            }
            tracker.componentWasAdded(component, null, composite, e);
        }
        else {
            // Each upload counts as its content length plus 10 units, so a 500-byte file adds 510
            // units.
            final long componentLength = resourceContentLength + 10;
            // A negative total means no units have been counted yet, so the total starts at this
            // component and the completed count is reset to 0; otherwise this component's units
            // are added to the running total.
            if (compRequest.getTotalUnitCount() < 0) {
                compRequest.setTotalUnitCount(componentLength);
                compRequest.setCompletedUnitCount(0L);
            } else {
                compRequest.setTotalUnitCount(compRequest.getTotalUnitCount() + componentLength);
            }

            // Keeps the outer component for the retry, because the completion callback's own
            // component parameter shadows the field.
            final AdobeDCXComponent savedComponent = component;
            AdobeLogger.log(Level.DEBUG, "AdobeDCXCompositeXfer", "Calling  session.uploadComponent inside pushComponentsInManifest");
            final AdobeNetworkHttpTaskHandle request = session.uploadComponent(component, composite, filePath, componentIsNew, new IAdobeDCXComponentRequestCompletionHandler() {
                @Override
                public void onCompletion(AdobeDCXComponent component, AdobeCSDKException e) {
                    AdobeLogger.log(Level.DEBUG, "AdobeDCXCompositeXfer", "session.uploadComponent completed inside pushComponentsInManifest");
                    // Defaults to 200, so a retry happens only when the error's data carries an
                    // AdobeNetworkHTTPStatus of 404, 409 or 412; a null error or a status-less
                    // error goes to the direct report.
                    Integer statusCode = HttpURLConnection.HTTP_OK;
                    if (e != null && e.getData() != null && e.getData().containsKey("AdobeNetworkHTTPStatus")) {
                        statusCode = (Integer)e.getData().get("AdobeNetworkHTTPStatus");
                    }
                    if (statusCode.intValue() == HttpURLConnection.HTTP_NOT_FOUND ||
                            statusCode.intValue() == HttpURLConnection.HTTP_CONFLICT || statusCode.intValue() == 412) {
                        // On 404, 409 or 412 retry the upload with the opposite componentIsNew flag
                        final long componentLength = resourceContentLength + 10;
                        // The retry's units are added on top of the first attempt's, so the
                        // 500-byte file now contributes 1020 units to the total.
                        if (compRequest.getTotalUnitCount() < 0) {
                            compRequest.setTotalUnitCount(componentLength);
                            compRequest.setCompletedUnitCount(0L);
                        } else {
                            compRequest.setTotalUnitCount(compRequest.getTotalUnitCount() + componentLength);
                        }

                        // The retry's handler reports whatever it gets, so there is at most one
                        // retry per component.
                        final AdobeNetworkHttpTaskHandle handle1 = session.uploadComponent(savedComponent, composite, filePath, !componentIsNew, new IAdobeDCXComponentRequestCompletionHandler() {
                            @Override
                            public void onCompletion(AdobeDCXComponent component, AdobeCSDKException e) {
                                if (isUnmanagedComponent) {
                                    componentManagerWrapper.didUploadComponent(component, composite, ucid, filePath, e);
                                }
                                tracker.componentWasAdded(component, filePath, composite, e);
                            }
                        }, null);
                        // A null handle gets no cancellation handler and is not registered with
                        // the composite request.
                        if (handle1 != null) {
                            handle1.addCancellationHandler(new AdobeNetworkCompositeHttpTaskHandle.ICancellationHandler() {
                                @Override
                                public void perform() {
                                    // A cancelled error is reported only when the handle is no
                                    // longer scheduled.
                                    if (!handle1.isScheduled()) {
                                        AdobeNetworkException networkException = new AdobeNetworkException(AdobeNetworkException.AdobeNetworkErrorCode.AdobeNetworkErrorCancelled);
                                        if (isUnmanagedComponent) {
                                            componentManagerWrapper.didUploadComponent(component, composite, filePath, null, networkException);
                                        }
                                        tracker.componentWasAdded(component, null, composite, networkException);
                                    }
                                }
                            });
                            compRequest.addComponentRequest(handle1, componentLength);
                        }

                    } else {
                        // Reached on success (null error) and on errors without a retry status;
                        // the wrapper gets ucid and the file path here.
                        if (isUnmanagedComponent) {
                            componentManagerWrapper.didUploadComponent(component, composite, ucid, filePath, e);
                        }
                        tracker.componentWasAdded(component, filePath, composite, e);
                    }
                }
            }, null);
            // Same null check as the retry: a null request is neither given a cancellation handler
            // nor registered.
            if (request != null) {
                request.addCancellationHandler(new AdobeNetworkCompositeHttpTaskHandle.ICancellationHandler() {
                    @Override
                    public void perform() {
                        if (!request.isScheduled()) {
                            AdobeNetworkException networkException = new AdobeNetworkException(AdobeNetworkException.AdobeNetworkErrorCode.AdobeNetworkErrorCancelled);
                            if (isUnmanagedComponent) {
                                componentManagerWrapper.didUploadComponent(component, composite, filePath, null, networkException);
                            }
                            tracker.componentWasAdded(component, null, composite, networkException);
                        }
                    }
                });
                // Registers the request with the same unit count that was added to the total
                // above.
                compRequest.addComponentRequest(request, componentLength);
            }
        }
    }
}
