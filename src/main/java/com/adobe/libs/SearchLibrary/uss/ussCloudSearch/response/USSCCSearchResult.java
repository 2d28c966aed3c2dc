/*
 * Extends the common cloud result with creator, asset type and region strings and with nested link
 * and metadata objects, and reports CLOUD_SOURCE.CREATIVE_CLOUD as its source. The nested types
 * are private static classes, so code outside can reach them only through the public fields links
 * and customDocumentCloudMetadata.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings( "unused" )
public class USSCCSearchResult extends USSBaseCloudSearchResult
{
    @Expose
    @SerializedName( "creative_cloud_creator_id" )
    public String creativeCloudCreatorId;
    @Expose
    @SerializedName( "creative_cloud_asset_type" )
    public String creativeCloudAssetType;
    @SerializedName( "region" )
    @Expose
    public String region;
    /**
     * Read from the _links key. It holds the rendition list and the source and original links,
     * each with an href and a template flag.
     */
    @SerializedName( "_links" )
    @Expose
    public Links links;
    /**
     * Uses the private nested metadata type declared below, not the public
     * USSCustomDocumentCloudMetadata class that the sibling result type uses.
     */
    @SerializedName( "custom_document_cloud_metadata" )
    @Expose
    public CustomDocumentCloudMetadata customDocumentCloudMetadata;

    public USSCCSearchResult()
    {
    }

    /**
     * A fixed constant, so sorting or routing by source needs no inspection of the fields.
     */
    @Override
    public int getCloudSource()
    {
        return CLOUD_SOURCE.CREATIVE_CLOUD;
    }

    /**
     * Static nesting lets Gson create instances without an outer result object.
     */
    private static class Rendition
    {
        @SerializedName( "href" )
        @Expose
        public String href;
        @SerializedName( "template" )
        @Expose
        public boolean template;


        public Rendition()
        {
        }

    }

    private static class Original
    {
        @SerializedName( "href" )
        @Expose
        public String href;
        @SerializedName( "template" )
        @Expose
        public boolean template;
    }

    private static class Source
    {
        @SerializedName( "href" )
        @Expose
        public String href;
        @SerializedName( "template" )
        @Expose
        public boolean template;

        public Source()
        {
        }

    }

    private static class Links
    {
        @SerializedName( "rendition" )
        @Expose
        public List<Rendition> rendition = null;
        @SerializedName( "source" )
        @Expose
        public Source source;
        @SerializedName( "original" )
        @Expose
        public Original original;

    }

    /**
     * Both int fields read as 0 when their keys are missing, so a missing value cannot be told
     * apart from 0.
     */
    private static class CustomDocumentCloudMetadata
    {
        @SerializedName( "created_by_client" )
        @Expose
        public String createdByClient;
        @SerializedName( "last_access" )
        @Expose
        public int lastAccess;
        @SerializedName( "bookmarks" )
        @Expose
        public String bookmarks;
        @SerializedName( "last_pagenum" )
        @Expose
        public int lastPagenum;
    }
}
