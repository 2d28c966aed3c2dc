/*
 * Wraps the FileDescriptor data access object in synchronized methods that take Uri keys. Each
 * method looks up the database through AppDatabase.getDatabase with the stored application
 * context, fetches its fileDescriptorDao and forwards the call. Lookups pass the Uri's string form
 * to the query.
 */
package com.adobe.dcmscan.util;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Database handler to persist file descriptors
 */
public class FileDescriptorDatabase {

    private static final boolean USE_ROOM_DATABASE = true;

    private Context mContext;

    public FileDescriptorDatabase(final Context context) {
        // Keeping the application context means a shorter-lived context, such as an Activity that
        // is passed in, is not held by this object.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * synchronized locks this instance, so calls through one FileDescriptorDatabase run one at a
     * time. Separate instances do not block each other.
     */
    public synchronized List<FileDescriptor> getAll() {
        return AppDatabase.getDatabase(mContext).fileDescriptorDao().getAll();
    }

    public synchronized FileDescriptor findByUri(final Uri uri) {
        // The Uri's string is matched with LIKE in the DAO. A null uri throws NullPointerException
        // here, before any query runs.
        return AppDatabase.getDatabase(mContext).fileDescriptorDao()
                .findByUri(uri.toString());
    }

    public synchronized List<FileDescriptor> findAllByUri(final Uri uri) {
        return AppDatabase.getDatabase(mContext).fileDescriptorDao()
                .findAllByUri(uri.toString());
    }

    public synchronized void insert(FileDescriptor fileDescriptor) {
        AppDatabase.getDatabase(mContext).fileDescriptorDao().insert(fileDescriptor);
    }

    public synchronized void insertAll(final List<FileDescriptor> fileDescriptors) {
        AppDatabase.getDatabase(mContext).fileDescriptorDao().insertAll(fileDescriptors);
    }

    public synchronized void delete(FileDescriptor fileDescriptor) {
        AppDatabase.getDatabase(mContext).fileDescriptorDao().delete(fileDescriptor);
    }

    public synchronized void deleteAll(final List<FileDescriptor> fileDescriptors) {
        AppDatabase.getDatabase(mContext).fileDescriptorDao().deleteAll(fileDescriptors);
    }

    public synchronized void reset() {
        AppDatabase.getDatabase(mContext).fileDescriptorDao().reset();
    }
}
