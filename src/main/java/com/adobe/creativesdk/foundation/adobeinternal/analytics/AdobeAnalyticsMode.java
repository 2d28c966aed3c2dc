package com.adobe.creativesdk.foundation.adobeinternal.analytics;

/**
 * Enumeration describing the analytics mode for the app
 *
 */

public enum AdobeAnalyticsMode {
	/**
	 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and
	 * compareTo results.
	 */
	ADOBE_ANALYTICS_MODE_TEST,
	ADOBE_ANALYTICS_MODE_PRODUCTION
}
