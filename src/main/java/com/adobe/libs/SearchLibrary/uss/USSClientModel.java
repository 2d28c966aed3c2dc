/*
 * Carries the parameters of a universal search query from the client: text, paging, scopes and
 * subscopes, sorting, and several filters and switches. Instances are created only through the
 * nested USSClientBuilder, whose values are copied field by field into the model by the private
 * constructor. After building, only some fields have setters, so startIndex, limit, subscopes and
 * favourite stay as the builder left them. The two annotation types hold the string values that
 * the sortOrder and sortOrderingField fields are meant to take.
 */
package com.adobe.libs.SearchLibrary.uss;

import com.adobe.libs.SearchLibrary.uss.request.USSSearchRequest;

import java.util.List;

public class USSClientModel
{
    /**
     * Defaults to an empty string rather than null, so a model built without setQuery still
     * carries a non-null query.
     */
    private String query = "";
    private int startIndex;
    /**
     * Stays 0 when the builder's setLimit is never called; nothing in this class substitutes
     * another default.
     */
    private int limit;
    private String[] scopes;
    private String[] subscopes;
    private String sortOrder; //one of SORT_ORDER
    private String sortOrderingField; //one of SORT_ORDERING_FIELD
    private boolean favourite = false;
    private List<String> assetIdArr;
    private String ownershipType;
    private USSSearchRequest.LastAccessDate lastAccessDate;
    private boolean documentCloudEnableContentSearch;

    public void setQuery(String query)
    {
        this.query = query;
    }
    
    public String getQuery()
    {
        return query;
    }
    
    public int getStartIndex()
    {
        return startIndex;
    }
    
    public int getLimit()
    {
        return limit;
    }
    
    public String[] getScopes()
    {
        return scopes;
    }
    
    public String[] getSubscopes()
    {
        return subscopes;
    }
    
    public void setScopes(String[] scopesArr)
    {
        scopes = scopesArr;
    }
    
    public String getSortOrder()
    {
        return sortOrder;
    }
    
    public void setSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
    }
    
    public String getSortOrderingField()
    {
        return sortOrderingField;
    }
    
    public void setSortOrderingField(String sortOrderingField)
    {
        this.sortOrderingField = sortOrderingField;
    }
    
    /**
     * Read-only on the model; the favourite flag can be set only through the builder.
     */
    public boolean getFavourite()
    {
        return this.favourite;
    }

    public void setAssetIdArr(List<String> assetIdArr)
    {
        this.assetIdArr = assetIdArr;
    }

    public List<String> getAssetIdArr()
    {
        return assetIdArr;
    }

    public String getOwnershipType()
    {
        return ownershipType;
    }

    public void setOwnershipType(String ownershipType)
    {
        this.ownershipType = ownershipType;
    }

    public boolean getDocumentCloudEnableContentSearch()
    {
        return documentCloudEnableContentSearch;
    }

    public void setDocumentCloudEnableContentSearch(boolean documentCloudEnableContentSearch)
    {
        this.documentCloudEnableContentSearch = documentCloudEnableContentSearch;
    }
    
    /**
     * Private, so build is the only way to create a model; arrays and lists are assigned by
     * reference, so later changes to the caller's array or list show up in the model.
     */
    private USSClientModel(USSClientBuilder builder)
    {
        this.query = builder.query;
        this.startIndex = builder.startIndex;
        this.limit = builder.limit;
        this.scopes = builder.scopes;
        this.subscopes = builder.subscopes;
        this.sortOrder = builder.sortOrder;
        this.sortOrderingField = builder.sortOrderingField;
        this.assetIdArr = builder.assetIdArr;
        this.lastAccessDate = builder.lastAccessDate;
        this.ownershipType = builder.ownershipType;
        this.favourite = builder.favourite;
        this.documentCloudEnableContentSearch = builder.documentCloudEnableContentSearch;
    }

    public USSSearchRequest.LastAccessDate getLastAccessDate()
    {
        return lastAccessDate;
    }

    public void setLastAccessDate(USSSearchRequest.LastAccessDate value)
    {
        this.lastAccessDate = value;
    }
    
    public static class USSClientBuilder
    {
        private String query = "";
        private int startIndex;
        private int limit;
        private String[] scopes;
        private String[] subscopes;
        private String sortOrder; //one of SORT_ORDER
        private String sortOrderingField; //one of SORT_ORDERING_FIELD
        private boolean favourite = false;
        private List<String> assetIdArr;
        private String ownershipType;
        private USSSearchRequest.LastAccessDate lastAccessDate;
        private boolean documentCloudEnableContentSearch;
        
        /**
         * Scopes are the one value the builder takes up front; every other field keeps its default
         * (empty query, zero paging, false flags, null otherwise) until its setter is called.
         */
        public USSClientBuilder(String[] scopes)
        {
            this.scopes = scopes;
        }
        
        public USSClientBuilder setQuery(String query)
        {
            this.query = query;
            return this;
        }
        
        public USSClientBuilder setStartIndex(int startIndex)
        {
            this.startIndex = startIndex;
            return this;
        }
        
        public USSClientBuilder setLimit(int limit)
        {
            this.limit = limit;
            return this;
        }
        
        public USSClientBuilder setSubscopes(String[] subscopes)
        {
            this.subscopes = subscopes;
            return this;
        }
        
        public USSClientBuilder setSortOrder(String sortOrder)
        {
            this.sortOrder = sortOrder;
            return this;
        }
        
        public USSClientBuilder setSortOrderingField(String sortOrderingField)
        {
            this.sortOrderingField = sortOrderingField;
            return this;
        }
        
        public USSClientBuilder setAssetId(List<String> assetIdArr)
        {
            this.assetIdArr = assetIdArr;
            return this;
        }

        public USSClientBuilder setLastAccessDate(USSSearchRequest.LastAccessDate value)
        {
            this.lastAccessDate = value;
            return this;
        }

        public USSClientBuilder setDocumentCloudEnableContentSearch(boolean value)
        {
            this.documentCloudEnableContentSearch = value;
            return this;
        }

        public USSClientBuilder setOwnershipType(String ownershipType)
        {
            this.ownershipType = ownershipType;
            return this;
        }

        /**
         * Takes a boxed Boolean that is unboxed on assignment, so passing null throws a
         * NullPointerException.
         */
        public USSClientBuilder setFavourite(Boolean favourite)
        {
            this.favourite = favourite;
            return this;
        }
    
        /**
         * Each call creates a new model from the builder's current values, so one builder can
         * produce several models, and these share any arrays or lists the builder holds.
         */
        public USSClientModel build()
        {
            return new USSClientModel(this);
        }
    }
    
    
    /**
     * Annotation type serving as a holder of string constants; its fields are implicitly public,
     * static and final, so they are read as SORT_ORDERING_FIELD.MODIFY_DATE and so on.
     */
    public @interface SORT_ORDERING_FIELD
    {
        public String MODIFY_DATE="modify_date";
        public String CREATE_DATE="create_date";
        @Deprecated
        public String LAST_ACCESS_FOR_SHARED ="user_last_access_date";
        public String LAST_ACCESS_FOR_DC ="last_access_date";
    }
    
    /**
     * Constant holder in the same way, giving the two values for sortOrder.
     */
    public @interface SORT_ORDER
    {
        public String ASCENDING="asc";
        public String DESCENDING="desc";
    }
}
