/*
 * A checked exception that carries a message, so callers must catch or declare it.
 */
package com.adobe.creativesdk.foundation.internal.cache;

/** A cache was configured with settings it cannot work with. */
public class AdobeInvalidCacheSettingsException extends Exception {
    public AdobeInvalidCacheSettingsException(String message) {
        super(message);
    }
}
