/*
 * Eleven kinds of abuse a community asset can be reported for, from plain abuse and defamation
 * through spam and phishing.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityAssetAbuseType {
    AdobeCommunityAssetAbuseTypeAbuse,
    AdobeCommunityAssetAbuseTypeDefamation,
    AdobeCommunityAssetAbuseTypePornography,
    AdobeCommunityAssetAbuseTypeCopyright,
    AdobeCommunityAssetAbuseTypeTrademark,
    AdobeCommunityAssetAbuseTypeVulgar,
    AdobeCommunityAssetAbuseTypeHate,
    AdobeCommunityAssetAbuseTypeNCMEC,
    AdobeCommunityAssetAbuseTypeSpam,
    AdobeCommunityAssetAbuseTypePhishing,
    /**
     * Declared last, so it has the highest ordinal, ten; a new constant placed after it would take
     * that ordinal.
     */
    AdobeCommunityAssetAbuseTypeOther,
}
