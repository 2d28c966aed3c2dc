package com.adobe.creativesdk.foundation.internal.ngl;

/**
 * AdobeNGLErrorRequiredDataMissing,           - the client does not has all the mandatory value in client License request, which is sent to the server
 * AdobeNGLErrorUnexpectedResponse,            - the response received from the server is not expected
 * URLEncodingError,                           - unable to encode the request URL
*/

public enum AdobeNextGenerationLicensingErrorCode {
    
    /**
     * Each constant carries an explicit number starting at 1, so getValue() is one more than
     * ordinal(). For example, AdobeNGLErrorRequiredDataMissing gives 1, not 0.
     */
    AdobeNGLErrorRequiredDataMissing(1),
    AdobeNGLErrorUnexpectedResponse(2),
    RequestJSONCreationFailed(3),
    ResponseJSONParsingFailed(4),
    ErrorFromNGLServer(5),
    NetworkOffline(6),
    URLEncodingError(7),
    NGLServiceTemporarilyUnavailable(8),
    UnknownError(9);

    private int val;

    AdobeNextGenerationLicensingErrorCode(int val){
        this.val = val;
    }
    public  int getValue() {
        return this.val;
    }

}
