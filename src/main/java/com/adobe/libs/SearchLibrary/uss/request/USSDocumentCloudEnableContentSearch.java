/*
 * Holds the flag asking Document Cloud to search inside document content, serialized by Gson as
 * document_cloud_enable_content_search; performUSSSearch adds it as a hint only when the flag is
 * true.
 */
package com.adobe.libs.SearchLibrary.uss.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class USSDocumentCloudEnableContentSearch {
    @SerializedName("document_cloud_enable_content_search")
    @Expose
    private boolean documentCloudEnableContentSearch;

    public boolean getDocumentCloudEnableContentSearch() {
        return documentCloudEnableContentSearch;
    }

    public void setDocumentCloudEnableContentSearch(boolean enableContentSearch) {
        this.documentCloudEnableContentSearch = enableContentSearch;
    }
}
