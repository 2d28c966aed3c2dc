package com.adobe.creativesdk.foundation.internal.notification;

/**
 * The kind of a notification posted through AdobeLocalNotificationCenter.
 */
public interface IAdobeNotificationID {
}
