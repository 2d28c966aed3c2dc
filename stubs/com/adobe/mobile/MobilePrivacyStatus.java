// Stand-in for the maker's mobile analytics SDK (not to be fetched): the called members only; it records what it is told in the log.
package com.adobe.mobile;

/**
 * Lacks the SDK's unknown status.
 */
public enum MobilePrivacyStatus {
    MOBILE_PRIVACY_STATUS_OPT_IN,
    MOBILE_PRIVACY_STATUS_OPT_OUT
}
