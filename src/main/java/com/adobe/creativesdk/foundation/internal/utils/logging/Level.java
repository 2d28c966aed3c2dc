/*
 * Log levels; ordinals run DEBUG 0 to ERROR 3, so compareTo ranks DEBUG lowest.
 */
package com.adobe.creativesdk.foundation.internal.utils.logging;

public enum Level {
    DEBUG, INFO, WARN, ERROR
}
