/*
 * Carries one page of a folder listing: the folder's own name and URIs, a member count, paging
 * data and the list of member entries. Gson fills it by reflection, and the setters let callers
 * replace any value afterwards.
 */
package com.adobe.dcapilibrary.dcapi.model.folder.getFolderList;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DCFolderListingV1Response extends DCAPIBaseResponse {

    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Gson's built-in URI adapter parses the JSON string with new URI, so a malformed string makes
     * the whole parse fail with a JsonIOException rather than leaving the field null.
     */
    @Expose
    @SerializedName("uri")
    private URI uri;
    @Expose
    @SerializedName("parent_uri")
    private URI parentUri;
    /**
     * A boxed Double, so a JSON 12 reads as 12.0, and a missing key leaves null instead of 0.
     */
    @Expose
    @SerializedName("total_members")
    private Double totalMembers;
    @Expose
    @SerializedName("_pages")
    private DCPages pages;
    /**
     * Starts as an empty list, and Gson keeps that list when the key is absent because it builds
     * the object through the no-argument constructor; an explicit JSON null or setMembers(null)
     * makes getMembers return null.
     */
    @Expose
    @SerializedName("members")
    private List<DCMember> members = new ArrayList<DCMember>();

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The uri
     */
    public URI getUri() {
        return uri;
    }

    /**
     * 
     * @param uri
     *     The uri
     */
    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * 
     * @return
     *     The parentUri
     */
    public URI getParentUri() {
        return parentUri;
    }

    /**
     * 
     * @param parentUri
     *     The parent_uri
     */
    public void setParentUri(URI parentUri) {
        this.parentUri = parentUri;
    }

    /**
     * 
     * @return
     *     The totalMembers
     */
    public Double getTotalMembers() {
        return totalMembers;
    }

    /**
     * 
     * @param totalMembers
     *     The total_members
     */
    public void setTotalMembers(Double totalMembers) {
        this.totalMembers = totalMembers;
    }

    /**
     * 
     * @return
     *     The pages
     */
    public DCPages getPages() {
        return pages;
    }

    /**
     * 
     * @param pages
     *     The _pages
     */
    public void setPages(DCPages pages) {
        this.pages = pages;
    }

    /**
     * 
     * @return
     *     The members
     */
    public List<DCMember> getMembers() {
        // Returns the stored list itself, so changes a caller makes to it change this response.
        return members;
    }

    /**
     * 
     * @param members
     *     The members
     */
    public void setMembers(List<DCMember> members) {
        this.members = members;
    }

}
