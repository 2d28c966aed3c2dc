/*
 * Lets the host ask the user for analytics opt-in when none is stored.
 */
package com.adobe.libs.buildingblocks.analytics;

public interface BBAnalyticsOptInCallback {
	public void showOptInDialog(BBAnalyticsWrapper tracker);
}
