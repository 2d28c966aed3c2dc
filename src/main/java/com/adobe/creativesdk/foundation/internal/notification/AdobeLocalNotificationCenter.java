/*
 * Keeps an observer list per notification id under the instance lock. postNotification copies the
 * list for the id and hands the copy to the main thread, so observers run later, even when the
 * post comes from the main thread itself.
 */
package com.adobe.creativesdk.foundation.internal.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * In-process notifications: observers register per notification id and receive each posted AdobeNotification
 * (as the Observer's argument) on the main thread.
 */
public class AdobeLocalNotificationCenter {
    private static final AdobeLocalNotificationCenter sDefault = new AdobeLocalNotificationCenter();
    private final Map<IAdobeNotificationID, List<Observer>> mObservers = new HashMap<>();

    public static AdobeLocalNotificationCenter getDefaultNotificationCenter() {
        return sDefault;
    }

    public synchronized void addObserver(IAdobeNotificationID id, Observer observer) {
        List<Observer> list = mObservers.get(id);
        if (list == null) mObservers.put(id, list = new ArrayList<>());
        // Adding the same observer twice for one id keeps one entry, so it is told once per post.
        if (!list.contains(observer)) list.add(observer);
    }

    public synchronized void removeObserver(IAdobeNotificationID id, Observer observer) {
        List<Observer> list = mObservers.get(id);
        if (list != null) list.remove(observer);
    }

    public void postNotification(final AdobeNotification notification) {
        final List<Observer> targets;
        synchronized (this) {
            List<Observer> list = mObservers.get(notification.getId());
            // Because of this snapshot, observers added or removed after this point do not change
            // this delivery, and the lock is not held while they run.
            targets = list == null ? new ArrayList<Observer>() : new ArrayList<>(list);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer o : targets) o.update(null, notification);
            }
        });
    }
}
