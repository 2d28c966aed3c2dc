/*
 * One stored detection result: an image URI, its modified date and whether it was found to be a
 * document, as read and written through the descriptor database.
 */
package com.adobe.dcmscan.util;

import android.net.Uri;
import android.text.TextUtils;

public class FileDescriptor {
    public int mPrimaryKey = 0;

    public String mUriPath;

    Uri mUri;

    public long mModifiedDate;

    public boolean mIsDocument;

    public Uri getUri() {
        // Parses mUriPath lazily and caches the result; a null or empty path returns null.
        if (mUri == null && !TextUtils.isEmpty(mUriPath)) {
            mUri = Uri.parse(mUriPath);
        }
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
        // Keeps the parsed and string forms in step; a null uri throws NullPointerException here.
        mUriPath = uri.toString();
    }

    public long getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        mModifiedDate = modifiedDate;
    }

    public boolean isDocument() {
        return mIsDocument;
    }

    public void setIsDocument(boolean isDocument) {
        mIsDocument = isDocument;
    }
}
