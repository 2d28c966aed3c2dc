/*
 * Groups scope names as public static final string constants, read statically without creating an
 * instance.
 */
package com.adobe.creativesdk.foundation.auth;

/**
 * Declared abstract, so it cannot be instantiated directly; it declares no instance members.
 */
public abstract class AdobeClientScope {
    public static final String EMAIL = "email";
    public static final String PROFILE = "profile";
    public static final String ADDRESS = "address";
    public static final String TK_PLATFORM = "tk_platform";
    public static final String TK_PLATFORM_SYNC = "tk_platform_sync";
    public static final String OWNER_ORG = "additional_info.ownerOrg";


}
