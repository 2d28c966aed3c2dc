/*
 * Subclass of Adobe360Message that forwards its three constructors to the superclass and adds one
 * static factory. The factory runs the private snapshot constructor. If that constructor throws an
 * Adobe360MessageCreationException, the factory returns the message stored under the
 * "Adobe360Message" key of the exception's data. Every other exception is rethrown unchanged.
 */
package com.adobe.creativesdk.foundation.internal.adobe360;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360Message;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.util.AdobeCSDKProgress;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class Adobe360MessageInternal extends Adobe360Message {
    public Adobe360MessageInternal(String dcxRootHRef) {
        super(dcxRootHRef);
    }

    private Adobe360MessageInternal(String container, AdobeCSDKProgress progress) throws AdobeCSDKException {
        super(container, progress);
    }

    public Adobe360MessageInternal(AdobeDCXComposite composite, boolean imported, AdobeCSDKProgress progress) throws AdobeCSDKException
    {
        super(composite,imported,progress);
    }

    public static Adobe360MessageInternal create360MessageWithSnapshotAtPath(String container, AdobeCSDKProgress progress) throws AdobeCSDKException{
        try {
            return new Adobe360MessageInternal(container, progress);
        }
        catch (AdobeCSDKException ex){
            if(ex instanceof Adobe360MessageCreationException){
                Adobe360MessageCreationException adobe360MessageCreationException = (Adobe360MessageCreationException)ex;
                // The value is cast directly, so it must be an Adobe360MessageInternal or null;
                // any other type throws ClassCastException.
                return (Adobe360MessageInternal)adobe360MessageCreationException.getData().get("Adobe360Message");
            }
            else
                throw ex;
        }

    }
}
