/*
 * Gson model of the system folders. roots wraps a document_cloud Folder holding an id and a URI. A
 * caller reaches the id through getRoots().getDocumentCloud().getFolderId() and must check each
 * level for null.
 */
package com.adobe.dcapilibrary.dcapi.model.folder.getSystemFolders;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's system folders. */
public class DCSystemsFolderResponse extends DCAPIBaseResponse {
    @Expose
    @SerializedName("roots")
    private Roots roots;

    public Roots getRoots() {
        return roots;
    }

    /**
     * Only the document_cloud root is read; Gson skips other keys under roots.
     */
    public static class Roots {
        @Expose
        @SerializedName("document_cloud")
        private Folder documentCloud;

        public Folder getDocumentCloud() {
            return documentCloud;
        }
    }

    public static class Folder {
        @Expose
        @SerializedName("folder_id")
        private String folderId;

        @Expose
        @SerializedName("uri")
        private String uri;

        public String getFolderId() {
            return folderId;
        }

        public String getUri() {
            return uri;
        }
    }
}
