/*
 * Names workflow types; BANNER_WORKFLOW fetches skip updating the profile cache.
 */
package com.adobe.creativesdk.foundation.internal.ngl;

public enum NGLWorkflowType {
    APP_STORE_WORKFLOW,
    BANNER_WORKFLOW
}
