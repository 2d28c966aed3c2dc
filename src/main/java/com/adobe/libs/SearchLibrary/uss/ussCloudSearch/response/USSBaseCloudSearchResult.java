/*
 * Holds the fields shared by cloud search results, each mapped by Gson from a snake_case JSON key.
 * Dates are kept as raw strings and are not parsed. The subclasses add fields of their own and say
 * which cloud they come from through getCloudSource. toString gives the asset name, so a list of
 * these objects shows file names.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * USSBaseCloudSearchResult class
 * Modeling  Universal Search cloud drive/ static data response
 */
@SuppressWarnings( "unused" )
public abstract class USSBaseCloudSearchResult
{
    @Expose
    @SerializedName( "repository_last_modified_date" )
    private String repositoryLastModifiedDate;
    /**
     * The initializer keeps the list empty and not null when the key is absent, as long as Gson
     * creates the object through a no-arg constructor.
     */
    @Expose
    @SerializedName( "ownership_types" )
    private List<String> ownershipTypes = new ArrayList<>();

    @Expose
    @SerializedName( "asset_id" )
    private String assetId;
    @Expose
    @SerializedName( "type" )
    private String type;
    /**
     * Defaults to an empty list, in the same way as ownershipTypes.
     */
    @Expose
    @SerializedName( "path" )
    private List<String> path = new ArrayList<>();
    @Expose
    @SerializedName( "modify_date" )
    private String modifyDate;
    @Expose
    @SerializedName( "asset_name" )
    private String assetName;
    @Expose
    @SerializedName( "repository_created_date" )
    private String repositoryCreatedDate;
    @Expose
    @SerializedName( "asset_type" )
    private String assetType;
    @Expose
    @SerializedName( "create_date" )
    private String createDate;
    /**
     * A primitive int, so a missing size reads as 0. A value larger than Integer.MAX_VALUE makes
     * Gson fail to parse.
     */
    @Expose
    @SerializedName( "size" )
    private int size;
    /**
     * A missing is_archived key reads as false.
     */
    @Expose
    @SerializedName( "is_archived" )
    private boolean isArchived;
    @Expose
    @SerializedName( "last_access_date" )
    private String lastAccessDate;

    public String getRepositoryLastModifiedDate()
    {
        return repositoryLastModifiedDate;
    }

    public void setRepositoryLastModifiedDate( String repositoryLastModifiedDate )
    {
        this.repositoryLastModifiedDate = repositoryLastModifiedDate;
    }

    public List<String> getOwnershipTypes()
    {
        return ownershipTypes;
    }

    public void setOwnershipTypes( List<String> ownershipTypes )
    {
        this.ownershipTypes = ownershipTypes;
    }

    /**
     * Each concrete subclass returns one of the CLOUD_SOURCE constants.
     */
    public abstract int getCloudSource();

    public String getAssetId()
    {
        return assetId;
    }

    public void setAssetId( String assetId )
    {
        this.assetId = assetId;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public List<String> getPath()
    {
        return path;
    }

    public void setPath( List<String> path )
    {
        this.path = path;
    }

    public String getModifyDate()
    {
        return modifyDate;
    }

    public void setModifyDate( String modifyDate )
    {
        this.modifyDate = modifyDate;
    }

    public String getAssetName()
    {
        return assetName;
    }

    public void setAssetName( String assetName )
    {
        this.assetName = assetName;
    }

    public String getRepositoryCreatedDate()
    {
        return repositoryCreatedDate;
    }

    public void setRepositoryCreatedDate( String repositoryCreatedDate )
    {
        this.repositoryCreatedDate = repositoryCreatedDate;
    }

    public String getAssetType()
    {
        return assetType;
    }

    public void setAssetType( String assetType )
    {
        this.assetType = assetType;
    }

    public String getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate( String createDate )
    {
        this.createDate = createDate;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize( int size )
    {
        this.size = size;
    }

    /**
     * The doubled Is follows the field name isArchived. Renaming it would change the public
     * accessor.
     */
    public boolean isIsArchived()
    {
        return isArchived;
    }

    public void setIsArchived( boolean isArchived )
    {
        this.isArchived = isArchived;
    }

    public String getLastAccessDate()
    {
        return lastAccessDate;
    }

    public void setLastAccessDate( String lastAccessDate )
    {
        this.lastAccessDate = lastAccessDate;
    }

    /**
     * Returns null when assetName was never set.
     */
    @Override
    public String toString()
    {
        return assetName;
    }

    /**
     * A source-only annotation holding the int codes that getCloudSource returns. It is not kept
     * at runtime.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface CLOUD_SOURCE
    {
        int DOCUMENT_CLOUD = 1;
        int CREATIVE_CLOUD = 2;
    }
}
