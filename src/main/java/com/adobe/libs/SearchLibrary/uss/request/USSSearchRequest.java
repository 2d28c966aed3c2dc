/*
 * Holds the body of a search request as a mutable bean that Gson turns into JSON, with each
 * field's JSON key taken from its @SerializedName. Callers build a request either by chaining the
 * with-methods, which assign a field and return the same instance, or by using the plain setters.
 * Nothing is validated or copied on the way in. Date and size filters are nested wrapper objects
 * that each hold one Range of min and max strings, while most list filters start as empty
 * ArrayLists. Under Gson's default settings null fields are left out of the JSON, so unset objects
 * and strings add no key, whereas empty lists are written as [].
 */
package com.adobe.libs.SearchLibrary.uss.request;

import androidx.annotation.StringDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * A class that resembles a legal request for search API in USS server.
 */
public class USSSearchRequest
{
    @Expose
    @SerializedName("document_cloud_asset_type")
    private List<String> documentCloudAssetType = new ArrayList<>();
    @Expose
    @SerializedName("creative_cloud_asset_type")
    private List<String> creativeCloudAssetType = new ArrayList<>();
    @Expose
    @SerializedName("asset_id")
    private List<String> assetId = new ArrayList<>();
    /**
     * Null until set, so default Gson drops the key; once set it nests as {"range": {"min": ...,
     * "max": ...}}.
     */
    @Expose
    @SerializedName("repository_created_date")
    private RepositoryCreatedDate repositoryCreatedDate;
    @Expose
    @SerializedName("repository_last_modified_date")
    private RepositoryLastModifiedDate repositoryLastModifiedDate;
    /**
     * A single String sent under the plural key "ownership_types". Only withOwnershipType writes
     * it, and the class declares no getter or setter for it.
     */
    @Expose
    @SerializedName("ownership_types")
    private String ownershipType;
    @Expose
    @SerializedName("asset_name")
    private List<String> assetName = new ArrayList<>();
    /**
     * Sits beside the asset_name list. The string is passed through unchecked and left out of the
     * JSON while null.
     */
    @Expose
    @SerializedName("asset_name_default_op")
    private String assetNameDefaultOp;
    @Expose
    @SerializedName("size")
    private Size size;
    @Expose
    @SerializedName("type")
    private List<String> type = new ArrayList<>();
    @Expose
    @SerializedName("modify_date")
    private ModifyDate modifyDate;
    @Expose
    @SerializedName("create_date")
    private CreateDate createDate;
    @Expose
    @SerializedName("container")
    private Container container;
    /**
     * Boxed Boolean, so there are three states: null omits the key under default Gson, while true
     * and false are both sent. The JSON key is spelled "favorite", unlike the field name.
     */
    @Expose
    @SerializedName("favorite")
    private Boolean favourite;
    /**
     * Unlike the other lists this starts as null, so no "scope" key is sent until withScope or
     * setScope assigns a list. The SCOPES constants at the end of the class are string values that
     * can be placed in it.
     */
    @Expose
    @SerializedName("scope")
    private List<String> scope = null;
    /**
     * Sent under the key "q"; a null value omits the key under default Gson.
     */
    @Expose
    @SerializedName("q")
    private String q;
    /**
     * A primitive int, so Gson always writes it: a request built without withLimit or setLimit
     * sends "limit": 0.
     */
    @Expose
    @SerializedName("limit")
    private int limit;

    @Expose
    @SerializedName("file_name_extension")
    private List<String> fileNameExtension = new ArrayList<>();

    /**
     * An array rather than a List, serialised as a JSON array under the singular key "subscope".
     * It is null until set, and the caller's array is stored by reference, so later changes to
     * that array show up in the request.
     */
    @Expose
    @SerializedName("subscope")
    private String[] subscopes;
    /**
     * Primitive boolean, so "fetch_facets": false is always sent unless it is set to true. Its
     * accessors keep the underscore in their names.
     */
    @Expose
    @SerializedName("fetch_facets")
    private boolean fetch_facets;
    /**
     * Public, so it can be assigned directly as well as through setFetchFields or
     * withFetch_fields; null omits the key.
     */
    @Expose
    @SerializedName("fetch_fields")
    public FetchFields fetchFields;
    @Expose
    @SerializedName("parent_id")
    private String parentId;

    @Expose
    @SerializedName("last_access_date")
    private LastAccessDate lastAccessDate;
    @Expose
    @SerializedName("document_cloud_created_by_client")
    private List<String> documentCloudCreatedByClient = new ArrayList<>();

    @Expose
    @SerializedName("creative_cloud_dc_created_by_client")
    private List<String> creativeCloudDcCreatedByClient = new ArrayList<>();

    @Expose
    @SerializedName("document_cloud_custom_tags")
    private List<String> documentCloudCustomTags = new ArrayList<>();
    @Expose
    @SerializedName("creative_cloud_dc_custom_tags")
    private List<String> creativeCloudDcCustomTags = new ArrayList<>();

    @Expose
    @SerializedName("document_cloud_cpdf2_document_converter")
    private List<String> documentCloudCpdf2DocumentConverter = new ArrayList<>();

    @Expose
    @SerializedName("creative_cloud_dc_cpdf2_document_converter")
    private List<String> creativeCloudDcCpdf2DocumentConverter = new ArrayList<>();

    @Expose
    @SerializedName("document_cloud_tags")
    private List<String> documentCloudTags = new ArrayList<>();
    @Expose
    @SerializedName("creative_cloud_dc_tags")
    private List<String> creativeCloudDcTags = new ArrayList<>();

    @Expose
    @SerializedName("asset_hash")
    private List<String> assetHash = new ArrayList<>();
    @Expose
    @SerializedName("op_field_exists")
    private List<String> opFieldExists = new ArrayList<>();


    /**
     * Sort field and sort direction are independent strings. Either can be set without the other,
     * and an unset one is omitted under default Gson.
     */
    @Expose
    @SerializedName("sort_orderby")
    private String sortOrderby;

    @Expose
    @SerializedName("sort_order")
    private String sortOrder;

    /**
     * Typed List<Object>, so Gson serialises each element by its runtime type: a Map element
     * becomes a JSON object and a String becomes a JSON string. Null until set.
     */
    @Expose
    @SerializedName("hints")
    private List<Object> hints;

    public Boolean getFavourite()
    {
        return favourite;
    }

    public void setFavourite(Boolean favourite)
    {
        this.favourite = favourite;
    }

    /**
     * Returns the field itself, which is null on a fresh request. It is not a copy, so adding to
     * the returned list changes what is sent.
     */
    public List<String> getScope()
    {
        return scope;
    }

    public void setScope(List<String> scope)
    {
        this.scope = scope;
    }

    /**
     * Chaining form of setScope: assigns and returns this same instance, so calls such as new
     * USSSearchRequest().withQ(...).withLimit(10) build one object step by step. Every with-method
     * in this class, including those of the nested classes, follows this pattern.
     */
    public USSSearchRequest withScope(List<String> scope)
    {
        this.scope = scope;
        return this;
    }

    public String getQ()
    {
        return q;
    }

    public void setQ(String q)
    {
        this.q = q;
    }

    public USSSearchRequest withQ(String q)
    {
        this.q = q;
        return this;
    }

    /**
     * Returns 0 when never set, which is the same value Gson sends.
     */
    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public USSSearchRequest withLimit(int limit)
    {
        this.limit = limit;
        return this;
    }

    /**
     * Passing null here resets the flag to unset, which drops the "favorite" key from the JSON
     * instead of sending false.
     */
    public USSSearchRequest withFavourite(Boolean favourite)
    {
        this.favourite = favourite;
        return this;
    }

    public String[] getSubscopes()
    {
        return subscopes;
    }

    public void setSubscopes(String[] subscopes)
    {
        this.subscopes = subscopes;
    }

    public USSSearchRequest withSubscopes(String[] subscopes)
    {
        this.subscopes = subscopes;
        return this;
    }

    public boolean isFetch_facets()
    {
        return fetch_facets;
    }

    public void setFetch_facets(boolean fetch_facets)
    {
        this.fetch_facets = fetch_facets;
    }

    public USSSearchRequest withFetch_facets(boolean fetch_facets)
    {
        this.fetch_facets = fetch_facets;
        return this;
    }

    public FetchFields getFetchFields()
    {
        return fetchFields;
    }

    public void setFetchFields(FetchFields fetchFields)
    {
        this.fetchFields = fetchFields;
    }

    /**
     * Its name uses an underscore, unlike its getter and setter, but it writes the same public
     * field.
     */
    public USSSearchRequest withFetch_fields(FetchFields fetchFields)
    {
        this.fetchFields = fetchFields;
        return this;
    }

    /**
     * Returns the live list, which starts empty, so callers can add values in place instead of
     * calling a setter. The same applies to each list getter below except getScope and getHints,
     * whose fields start null.
     */
    public List<String> getDocumentCloudAssetType()
    {
        return documentCloudAssetType;
    }

    /**
     * Stores the caller's list by reference. Passing null replaces the initial empty list, so the
     * key is then omitted under default Gson rather than sent as [].
     */
    public void setDocumentCloudAssetType(List<String> documentCloudAssetType)
    {
        this.documentCloudAssetType = documentCloudAssetType;
    }

    public USSSearchRequest withDocumentCloudAssetType(List<String> documentCloudAssetType)
    {
        this.documentCloudAssetType = documentCloudAssetType;
        return this;
    }

    public List<String> getCreativeCloudAssetType()
    {
        return creativeCloudAssetType;
    }

    public void setCreativeCloudAssetType(List<String> creativeCloudAssetType)
    {
        this.creativeCloudAssetType = creativeCloudAssetType;
    }

    public USSSearchRequest withCreativeCloudAssetType(List<String> creativeCloudAssetType)
    {
        this.creativeCloudAssetType = creativeCloudAssetType;
        return this;
    }

    public List<String> getAssetId()
    {
        return assetId;
    }

    public void setAssetId(List<String> assetId)
    {
        this.assetId = assetId;
    }

    public USSSearchRequest withAssetId(List<String> assetId)
    {
        this.assetId = assetId;
        return this;
    }

    public RepositoryCreatedDate getRepositoryCreatedDate()
    {
        return repositoryCreatedDate;
    }

    public void setRepositoryCreatedDate(RepositoryCreatedDate repositoryCreatedDate)
    {
        this.repositoryCreatedDate = repositoryCreatedDate;
    }

    public USSSearchRequest withRepositoryCreatedDate(RepositoryCreatedDate repositoryCreatedDate)
    {
        this.repositoryCreatedDate = repositoryCreatedDate;
        return this;
    }

    public RepositoryLastModifiedDate getRepositoryLastModifiedDate()
    {
        return repositoryLastModifiedDate;
    }

    public void setRepositoryLastModifiedDate(RepositoryLastModifiedDate repositoryLastModifiedDate)
    {
        this.repositoryLastModifiedDate = repositoryLastModifiedDate;
    }

    public USSSearchRequest withRepositoryLastModifiedDate(
        RepositoryLastModifiedDate repositoryLastModifiedDate)
    {
        this.repositoryLastModifiedDate = repositoryLastModifiedDate;
        return this;
    }

    public USSSearchRequest withOwnershipType(String ownershipType)
    {
        this.ownershipType = ownershipType;
        return this;
    }

    public List<String> getAssetName()
    {
        return assetName;
    }

    public void setAssetName(List<String> assetName)
    {
        this.assetName = assetName;
    }

    public USSSearchRequest withAssetName(List<String> assetName)
    {
        this.assetName = assetName;
        return this;
    }

    public String getAssetNameDefaultOp()
    {
        return assetNameDefaultOp;
    }

    public void setAssetNameDefaultOp(String assetNameDefaultOp)
    {
        this.assetNameDefaultOp = assetNameDefaultOp;
    }

    public USSSearchRequest withAssetNameDefaultOp(String assetNameDefaultOp)
    {
        this.assetNameDefaultOp = assetNameDefaultOp;
        return this;
    }

    public Size getSize()
    {
        return size;
    }

    public void setSize(Size size)
    {
        this.size = size;
    }

    public USSSearchRequest withSize(Size size)
    {
        this.size = size;
        return this;
    }

    public List<String> getType()
    {
        return type;
    }

    public void setType(List<String> type)
    {
        this.type = type;
    }

    public USSSearchRequest withType(List<String> type)
    {
        this.type = type;
        return this;
    }

    public ModifyDate getModifyDate()
    {
        return modifyDate;
    }

    public void setModifyDate(ModifyDate modifyDate)
    {
        this.modifyDate = modifyDate;
    }

    public USSSearchRequest withModifyDate(ModifyDate modifyDate)
    {
        this.modifyDate = modifyDate;
        return this;
    }

    public CreateDate getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(CreateDate createDate)
    {
        this.createDate = createDate;
    }

    public USSSearchRequest withCreateDate(CreateDate createDate)
    {
        this.createDate = createDate;
        return this;
    }

    public Container getContainer()
    {
        return container;
    }

    public void setContainer(Container container)
    {
        this.container = container;
    }

    public USSSearchRequest withContainer(Container container)
    {
        this.container = container;
        return this;
    }

    public List<String> getFileNameExtension()
    {
        return fileNameExtension;
    }

    public void setFileNameExtension(List<String> fileNameExtension)
    {
        this.fileNameExtension = fileNameExtension;
    }

    public USSSearchRequest withFileNameExtension(List<String> fileNameExtension)
    {
        this.fileNameExtension = fileNameExtension;
        return this;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public USSSearchRequest withParentId(String parentId)
    {
        this.parentId = parentId;
        return this;
    }

    public LastAccessDate getLastAccessDate()
    {
        return lastAccessDate;
    }

    public void setLastAccessDate(LastAccessDate lastAccessDate)
    {
        this.lastAccessDate = lastAccessDate;
    }

    public USSSearchRequest withLastAccessDate(LastAccessDate lastAccessDate)
    {
        this.lastAccessDate = lastAccessDate;
        return this;
    }

    public List<String> getDocumentCloudCreatedByClient()
    {
        return documentCloudCreatedByClient;
    }

    public void setDocumentCloudCreatedByClient(
        List<String> documentCloudCreatedByClient)
    {
        this.documentCloudCreatedByClient = documentCloudCreatedByClient;
    }

    public USSSearchRequest withDocumentCloudCreatedByClient(
        List<String> documentCloudCreatedByClient)
    {
        this.documentCloudCreatedByClient = documentCloudCreatedByClient;
        return this;
    }

    public List<String> getCreativeCloudDcCreatedByClient()
    {
        return creativeCloudDcCreatedByClient;
    }

    public void setCreativeCloudDcCreatedByClient(
        List<String> creativeCloudDcCreatedByClient)
    {
        this.creativeCloudDcCreatedByClient = creativeCloudDcCreatedByClient;
    }

    public USSSearchRequest withCreativeCloudDcCreatedByClient(
        List<String> creativeCloudDcCreatedByClient)
    {
        this.creativeCloudDcCreatedByClient = creativeCloudDcCreatedByClient;
        return this;
    }

    public List<String> getDocumentCloudCustomTags()
    {
        return documentCloudCustomTags;
    }

    public void setDocumentCloudCustomTags(List<String> documentCloudCustomTags)
    {
        this.documentCloudCustomTags = documentCloudCustomTags;
    }

    public USSSearchRequest withDocumentCloudCustomTags(List<String> documentCloudCustomTags)
    {
        this.documentCloudCustomTags = documentCloudCustomTags;
        return this;
    }

    public List<String> getCreativeCloudDcCustomTags()
    {
        return creativeCloudDcCustomTags;
    }

    public void setCreativeCloudDcCustomTags(List<String> creativeCloudDcCustomTags)
    {
        this.creativeCloudDcCustomTags = creativeCloudDcCustomTags;
    }

    public USSSearchRequest withCreativeCloudDcCustomTags(List<String> creativeCloudDcCustomTags)
    {
        this.creativeCloudDcCustomTags = creativeCloudDcCustomTags;
        return this;
    }

    public List<String> getDocumentCloudCpdf2DocumentConverter()
    {
        return documentCloudCpdf2DocumentConverter;
    }

    public void setDocumentCloudCpdf2DocumentConverter(
        List<String> documentCloudCpdf2DocumentConverter)
    {
        this.documentCloudCpdf2DocumentConverter = documentCloudCpdf2DocumentConverter;
    }

    public USSSearchRequest withDocumentCloudCpdf2DocumentConverter(
        List<String> documentCloudCpdf2DocumentConverter)
    {
        this.documentCloudCpdf2DocumentConverter = documentCloudCpdf2DocumentConverter;
        return this;
    }

    public List<String> getCreativeCloudDcCpdf2DocumentConverter()
    {
        return creativeCloudDcCpdf2DocumentConverter;
    }

    public void setCreativeCloudDcCpdf2DocumentConverter(List<String> creativeCloudDcCpdf2DocumentConverter)
    {
        this.creativeCloudDcCpdf2DocumentConverter = creativeCloudDcCpdf2DocumentConverter;
    }

    public USSSearchRequest withCreativeCloudDcCpdf2DocumentConverter(List<String> creativeCloudDcCpdf2DocumentConverter)
    {
        this.creativeCloudDcCpdf2DocumentConverter = creativeCloudDcCpdf2DocumentConverter;
        return this;
    }

    public List<String> getDocumentCloudTags()
    {
        return documentCloudTags;
    }

    public void setDocumentCloudTags(List<String> documentCloudTags)
    {
        this.documentCloudTags = documentCloudTags;
    }

    public USSSearchRequest withDocumentCloudTags(List<String> documentCloudTags)
    {
        this.documentCloudTags = documentCloudTags;
        return this;
    }

    public List<String> getCreativeCloudDcTags()
    {
        return creativeCloudDcTags;
    }

    public void setCreativeCloudDcTags(List<String> creativeCloudDcTags)
    {
        this.creativeCloudDcTags = creativeCloudDcTags;
    }

    public USSSearchRequest withCreativeCloudDcTags(List<String> creativeCloudDcTags)
    {
        this.creativeCloudDcTags = creativeCloudDcTags;
        return this;
    }

    public List<String> getAssetHash()
    {
        return assetHash;
    }

    public void setAssetHash(List<String> assetHash)
    {
        this.assetHash = assetHash;
    }

    public USSSearchRequest withAssetHash(List<String> assetHash)
    {
        this.assetHash = assetHash;
        return this;
    }

    public List<String> getOpFieldExists()
    {
        return opFieldExists;
    }

    public void setOpFieldExists(List<String> opFieldExists)
    {
        this.opFieldExists = opFieldExists;
    }

    public USSSearchRequest withOpFieldExists(List<String> opFieldExists)
    {
        this.opFieldExists = opFieldExists;
        return this;
    }

    public String getSortOrderby()
    {
        return sortOrderby;
    }

    public void setSortOrderby(String sortOrderby)
    {
        this.sortOrderby = sortOrderby;
    }

    public USSSearchRequest withSortOrderby(String sortOrderby)
    {
        this.sortOrderby = sortOrderby;
        return this;
    }

    public String getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public USSSearchRequest withSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * Returns null on a fresh request, unlike most list getters above, whose lists start empty.
     */
    public List<Object> getHints()
    {
        return hints;
    }

    public void setHints(List<Object> hints)
    {
        this.hints = hints;
    }

    public USSSearchRequest withHints(List<Object> hints)
    {
        this.hints = hints;
        return this;
    }

    /**
     * Holds the min and max bounds used by every range wrapper. Both are Strings, so numbers or
     * dates reach the JSON as the caller formatted them. Either bound may stay null, in which case
     * default Gson omits it and the range has only one side.
     */
    public static class Range
    {
        @Expose
        @SerializedName("min")
        private String min;
        @Expose
        @SerializedName("max")
        private String max;

        public String getMin()
        {
            return min;
        }

        public void setMin(String min)
        {
            this.min = min;
        }

        /**
         * Example: new Range().withMin("0").withMax("100") serialises as {"min":"0","max":"100"},
         * with the numbers quoted because both fields are Strings.
         */
        public Range withMin(String min)
        {
            this.min = min;
            return this;
        }

        public String getMax()
        {
            return max;
        }

        public void setMax(String max)
        {
            this.max = max;
        }

        public Range withMax(String max)
        {
            this.max = max;
            return this;
        }

    }

    /**
     * Nests a Range under the key "range". RepositoryLastModifiedDate, Size, ModifyDate,
     * CreateDate and LastAccessDate have the same shape and differ only in type, so each request
     * field accepts only its own wrapper.
     */
    public static class RepositoryCreatedDate
    {
        @Expose
        @SerializedName("range")
        private Range range;

        public Range getRange()
        {
            return range;
        }

        public void setRange(Range range)
        {
            this.range = range;
        }

        public RepositoryCreatedDate withRange(Range range)
        {
            this.range = range;
            return this;
        }

    }

    public static class RepositoryLastModifiedDate
    {
        @Expose
        @SerializedName("range")
        private Range range;

        public Range getRange()
        {
            return range;
        }

        public void setRange(Range range)
        {
            this.range = range;
        }

        public RepositoryLastModifiedDate withRange(Range range)
        {
            this.range = range;
            return this;
        }

    }

    /**
     * Example: withSize(new Size().withRange(new Range().withMin("0").withMax("1000"))) yields
     * "size": {"range": {"min": "0", "max": "1000"}}.
     */
    public static class Size
    {
        @Expose
        @SerializedName("range")
        private Range range;

        public Range getRange()
        {
            return range;
        }

        public void setRange(Range range)
        {
            this.range = range;
        }

        public Size withRange(Range range)
        {
            this.range = range;
            return this;
        }

    }

    public static class ModifyDate
    {
        @Expose
        @SerializedName("range")
        private Range range;

        public Range getRange()
        {
            return range;
        }

        public void setRange(Range range)
        {
            this.range = range;
        }

        public ModifyDate withRange(Range range)
        {
            this.range = range;
            return this;
        }

    }

    public static class CreateDate
    {
        @Expose
        @SerializedName("range")
        private Range range;

        public Range getRange()
        {
            return range;
        }

        public void setRange(Range range)
        {
            this.range = range;
        }

        public CreateDate withRange(Range range)
        {
            this.range = range;
            return this;
        }

    }

    /**
     * Unlike the range wrappers, this holds a list of ids under "asset_id". The list starts null,
     * so a Container created without ids serialises as {} under default Gson.
     */
    public static class Container
    {
        @Expose
        @SerializedName("asset_id")
        private List<String> assetId = null;

        public List<String> getAssetId()
        {
            return assetId;
        }

        public void setAssetId(List<String> assetId)
        {
            this.assetId = assetId;
        }

        public Container withAssetId(List<String> assetId)
        {
            this.assetId = assetId;
            return this;
        }

    }
    /**
     * Same shape as the other range wrappers; it is sent under "last_access_date".
     */
    public static class LastAccessDate
    {
        @Expose
        @SerializedName("range")
        private Range range;

        public Range getRange()
        {
            return range;
        }

        public void setRange(Range range)
        {
            this.range = range;
        }

        public LastAccessDate withRange(Range range)
        {
            this.range = range;
            return this;
        }
    }

    /**
     * Wraps a list sent as {"includes": [...]}. Its only constructor requires the list, and no
     * no-argument constructor is declared.
     */
    public static class FetchFields
    {
        @Expose
        @SerializedName("includes")
        public ArrayList<String> includes = new ArrayList<>();

        /**
         * The assignment replaces the field's initial empty list, so passing null leaves includes
         * null, which is then omitted. The caller's list is kept by reference.
         */
        public FetchFields(ArrayList<String> includes)
        {
            this.includes = includes;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef ({SCOPES.DOCUMENT_CLOUD, SCOPES.CREATIVE_CLOUD, SCOPES.LIGHTROOM, SCOPES.STOCK,
            SCOPES.REVIEW, SCOPES.LEARN, SCOPES.PARCEL})
    public @interface SCOPES
    {
        // Interface fields are implicitly public static final, so these are compile-time
        // constants, which lets them appear in the @StringDef list above.
        String DOCUMENT_CLOUD = "document_cloud";
        String CREATIVE_CLOUD = "creative_cloud";
        String LIGHTROOM = "lightroom";
        String STOCK = "stock";
        String REVIEW = "review";
        String LEARN = "learn";
        String PARCEL = "parcel";
    }

}
