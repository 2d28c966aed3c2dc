/*
 * Extends the common cloud result with a creator id, an asset type, a parent id and a nested
 * custom metadata object, and reports CLOUD_SOURCE.DOCUMENT_CLOUD as its source. The metadata is
 * read into the public USSCustomDocumentCloudMetadata class, so callers can read the favourite
 * flag, the last page number and the bookmarks through its getters.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings( "unused" )
public class USSDCSearchResult extends USSBaseCloudSearchResult
{
    @Expose
    @SerializedName( "document_cloud_creator_id" )
    private String documentCloudCreatorId;
    @Expose
    @SerializedName( "document_cloud_asset_type" )
    private String documentCloudAssetType;
    @SerializedName( "custom_document_cloud_metadata" )
    @Expose
    private USSCustomDocumentCloudMetadata mUSSCustomDocumentCloudMetadata;
    @SerializedName( "parent_id" )
    @Expose
    private String parentId;

    public USSDCSearchResult()
    {
        super();
    }

    public String getDocumentCloudAssetType()
    {
        return documentCloudAssetType;
    }

    public void setDocumentCloudAssetType( String documentCloudAssetType )
    {
        this.documentCloudAssetType = documentCloudAssetType;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId( String parentId )
    {
        this.parentId = parentId;
    }

    public String getDocumentCloudCreatorId()
    {
        return documentCloudCreatorId;
    }

    public void setDocumentCloudCreatorId( String documentCloudCreatorId )
    {
        this.documentCloudCreatorId = documentCloudCreatorId;
    }

    public USSCustomDocumentCloudMetadata getUSSCustomDocumentCloudMetadata()
    {
        return mUSSCustomDocumentCloudMetadata;
    }

    public void setUSSCustomDocumentCloudMetadata( USSCustomDocumentCloudMetadata mUSSCustomDocumentCloudMetadata )
    {
        this.mUSSCustomDocumentCloudMetadata = mUSSCustomDocumentCloudMetadata;
    }

    /**
     * Returns a fixed constant that callers can use to tell these results apart from
     * USSCCSearchResult when both share a base-typed list.
     */
    @Override
    public int getCloudSource()
    {
        return CLOUD_SOURCE.DOCUMENT_CLOUD;
    }

}
