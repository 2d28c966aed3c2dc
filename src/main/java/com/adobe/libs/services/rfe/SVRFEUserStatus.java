/*
 * Holds the three RFE preference flags read from the service; all are false until set.
 */
package com.adobe.libs.services.rfe;

class SVRFEUserStatus
{
    boolean mEnabled;
    boolean mAutoUploadAllowed;
    boolean mUIVisible;

    SVRFEUserStatus()
    {
        mEnabled = false;
        mAutoUploadAllowed = false;
        mUIVisible = false;
    }
}
