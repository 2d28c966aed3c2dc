/*
 * Pairs a target folder href string with a list of item URIs. The constructor stores both exactly
 * as given, and the getters return those same objects, so any change made to the list is seen
 * through every reference to this holder.
 */
package com.adobe.creativesdk.foundation.internal.DragDrop;

import android.net.Uri;

import java.util.ArrayList;

public class UploadDragDropContentHolder {
    private ArrayList<Uri> itemsUriList;
    private String targetFolderHref;

    public UploadDragDropContentHolder(String targetFolderHref, ArrayList<Uri> itemsUriList) {
        this.targetFolderHref = targetFolderHref;
        this.itemsUriList = itemsUriList;
    }

    public String getTargetFolderHref() {
        return targetFolderHref;
    }

    public ArrayList<Uri> getItemsUriList() {
        return itemsUriList;
    }
}
