/*
 * Interface the host implements to supply output file URIs and answer rename and duplicate-file
 * checks.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.net.Uri;

public interface ScanFileOutputCallback {
    Uri getOutputUri(Context context, String proposedDisplayName);
    boolean canRenameFileTo(String newName);
    boolean isDuplicateFile(String fileName, boolean checkContent);
}
