/*
 * Holds the body of a sign-search request as Gson-serialisable fields whose JSON names come from
 * @SerializedName, for example the query is written as "q" and the start as "start_index". Each
 * field has a getter and setter plus a with-method that sets the same field on this object and
 * returns it, so calls chain while still changing one instance. FetchFields is the nested object
 * written under "fetch_fields", with its own include and exclude lists.
 */
package com.adobe.libs.SearchLibrary.signSearch.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SASRequest
{
    public static final String PARTICIPANT_ID_FETCH_FIELD = "participant_list.id";
    public static final String SIGN_SCOPE = "sign";
    
    @SerializedName("q")
    private String query;
    
    @SerializedName("start_index")
    private int startIndex;
    
    /**
     * Defaults to 1000 results per request unless a caller sets another limit; startIndex defaults
     * to 0.
     */
    @SerializedName("limit")
    private int limit = 1000;
    
    @SerializedName("fetch_fields")
    private FetchFields fetchFields;
    
    /**
     * Null until set; Gson leaves null fields out of the JSON by default, so unset lists and an
     * unset query are not sent at all.
     */
    @SerializedName("agreement_id")
    private List<String> agreementIdList;
    
    @SerializedName("scope")
    private List<String> scopesList;
    
    public String getQuery()
    {
        return query;
    }
    
    public void setQuery(String query)
    {
        this.query = query;
    }
    
    /**
     * Returns this rather than a copy, so chaining on a shared request changes it for every holder
     * of that reference.
     */
    public SASRequest withQuery(String query)
    {
        this.query = query;
        return this;
    }
    
    public int getStartIndex()
    {
        return startIndex;
    }
    
    public void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }
    
    public SASRequest withStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
        return this;
    }
    
    public int getLimit()
    {
        return limit;
    }
    
    public void setLimit(int limit)
    {
        this.limit = limit;
    }
    
    public SASRequest withLimit(int limit)
    {
        this.limit = limit;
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
    
    public SASRequest withFetchFields(FetchFields fetchFields)
    {
        this.fetchFields = fetchFields;
        return this;
    }
    
    public List<String> getAgreementIdList()
    {
        return agreementIdList;
    }
    
    public void setAgreementIdList(List<String> agreementIdList)
    {
        this.agreementIdList = agreementIdList;
    }
    
    public SASRequest withListOfAgreementIds(List<String> agreementIdList)
    {
        this.agreementIdList = agreementIdList;
        return this;
    }
    
    public List<String> getScopesList()
    {
        return scopesList;
    }
    
    public void setScopesList(List<String> scopesList)
    {
        this.scopesList = scopesList;
    }
    
    public SASRequest withListOfScopes(List<String> scopeList)
    {
        this.scopesList = scopeList;
        return this;
    }
    
    public static class FetchFields
    {
        /**
         * Both lists start empty rather than null, so a fresh FetchFields serialises as empty
         * "includes" and "excludes" arrays instead of omitting them.
         */
        @SerializedName("includes")
        private List<String> includes = new ArrayList<>();
        
        @SerializedName("excludes")
        private List<Object> excludes = new ArrayList<>();
    
        public List<String> getIncludes()
        {
            return includes;
        }
    
        public void setIncludes(List<String> includes)
        {
            this.includes = includes;
        }
    
        public FetchFields withIncludes(List<String> includes)
        {
            this.includes = includes;
            return this;
        }
    
        public List<Object> getExcludes()
        {
            return excludes;
        }
    
        public void setExcludes(List<Object> excludes)
        {
            this.excludes = excludes;
        }
    
        public FetchFields withExcludes(List<Object> excludes)
        {
            this.excludes = excludes;
            return this;
        }
    }
}
