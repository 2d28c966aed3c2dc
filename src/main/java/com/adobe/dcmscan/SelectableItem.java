/*
 * Wraps a photo library file descriptor together with a selection flag for a pickable list.
 * Equality, hash code and ordering all delegate to the descriptor. As a result, two items for the
 * same file match whatever their selection state, and the flag never affects set or map keys.
 */
package com.adobe.dcmscan;

import android.net.Uri;

import com.adobe.dcmscan.util.PhotoLibraryHelper;

public class SelectableItem implements Comparable<SelectableItem> {

    private final PhotoLibraryHelper.PhotoLibraryFileDescriptor mFileDescriptor;
    private boolean mIsSelected = false;

    public SelectableItem(Uri uri, long uid, String displayName) {
        mFileDescriptor = new PhotoLibraryHelper.PhotoLibraryFileDescriptor(uri, uid, displayName);
    }

    public SelectableItem(PhotoLibraryHelper.PhotoLibraryFileDescriptor fileDescriptor) {
        mFileDescriptor = fileDescriptor;
    }

    /**
     * Anything that is not a SelectableItem, null included, is unequal.
     */
    public boolean equals(Object o) {
        if (o instanceof SelectableItem) {
            SelectableItem si = (SelectableItem)o;
            return (this.mFileDescriptor.equals(si.mFileDescriptor));
        } else {
            return false;
        }
    }

    int getUID() {
        return mFileDescriptor.uid;
    }

    boolean isSelected() {
        return mIsSelected;
    }

    boolean isDocument() {
        return mFileDescriptor.getIsDocument();
    }

    /**
     * Changes only the flag, so a selected item still matches in collections keyed on it.
     */
    void select(boolean newSelect) {
        mIsSelected = newSelect;
    }

    public PhotoLibraryHelper.PhotoLibraryFileDescriptor getItem() {
        return mFileDescriptor;
    }

    public Uri getUri() {
        return mFileDescriptor.uri;
    }

    public String getFileName() {
        return mFileDescriptor.displayName;
    }

    @Override
    public int compareTo(SelectableItem other) {
        return this.mFileDescriptor.compareTo(other.mFileDescriptor);
    }

    @Override
    public int hashCode() {
        return mFileDescriptor.hashCode();
    }
}
