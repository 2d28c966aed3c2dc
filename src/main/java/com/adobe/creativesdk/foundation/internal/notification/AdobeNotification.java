package com.adobe.creativesdk.foundation.internal.notification;

import java.util.Map;

/**
 * Notification class. There are two main properties, {@link AdobeInternalNotificationID} and
 * random information mapped by key.
 * Each notification class specifies information it carries about the notification.
 */
public class AdobeNotification {
    // notification keys
    public static final String Error = "Error";

    // notification properties
    private IAdobeNotificationID _notificationID = null;
    /**
     * The map is kept as passed, not copied, and may be null. getInfo returns that same reference,
     * so later changes by the sender are visible to every receiver.
     */
    private Map<String, Object> _info = null;
    /**
     * Like Error, this is a key into the info map, not a notification ID.
     */
    public static final String PayWallData = "PayWallData";

    /**
     * Notification initializer
     *
     * @param aNotificationID - The notification identification
     * @param aInfo           - informaton onject as hash
     */
    public AdobeNotification(IAdobeNotificationID aNotificationID, Map<String, Object> aInfo) {
        _notificationID = aNotificationID;
        _info = aInfo;
    }

    /**
     * Get notification ID
     *
     * @return notification ID
     */
    public final IAdobeNotificationID getId() {
        return _notificationID;
    }

    /**
     * Get Notification information
     **/
    public final Map<String, Object> getInfo() {
        return _info;
    }
}
