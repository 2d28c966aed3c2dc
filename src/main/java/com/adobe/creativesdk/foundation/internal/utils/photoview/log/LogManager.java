/*
 * Holds one shared Logger, a LoggerDefault until setLogger replaces it, for callers to fetch
 * through getLogger.
 */
package com.adobe.creativesdk.foundation.internal.utils.photoview.log;

public final class LogManager {
    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger log) {
        logger = log;
    }

    public static Logger getLogger() {
        return logger;
    }
}
