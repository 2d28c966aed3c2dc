/*
 * Immutable snapshot of the signed-in user. AdobeAuthIdentityManagementService.getUserProfile
 * builds it from keychain values, so any field other than the ID may be null.
 */
package com.adobe.creativesdk.foundation.auth;

/**
 * The signed-in user as the sign-in server describes them.
 */
public class AdobeAuthUserProfile {
    private final String mAdobeID;
    private final String mEmail;
    private final String mDisplayName;
    private final String mCountryCode;
    private final String mAccountType;

    public AdobeAuthUserProfile(String adobeID, String email, String displayName, String countryCode, String accountType) {
        mAdobeID = adobeID;
        mEmail = email;
        mDisplayName = displayName;
        mCountryCode = countryCode;
        mAccountType = accountType;
    }

    public String getAdobeID() {
        return mAdobeID;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getAccountType() {
        return mAccountType;
    }
}
