/*
 * Request priorities; ordinals run HIGH 0, NORMAL 1, LOW 2, so HIGH sorts first.
 */
package com.adobe.creativesdk.foundation.internal.net;

public enum AdobeNetworkRequestPriority {
    HIGH, NORMAL, LOW
}
