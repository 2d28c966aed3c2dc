/*
 * Holds the destination of an import as three strings written as parent_uri, persistence and name.
 * Each with-method returns this, so they chain, e.g. new
 * DCImportAssetData().withParentUri(p).withName(n). No value is checked, and an unset field stays
 * null.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Where an imported asset goes. */
public class DCImportAssetData {
    @Expose
    @SerializedName("parent_uri")
    private String parentUri;

    /**
     * Any string is accepted, because no set of allowed values is enforced here.
     */
    @Expose
    @SerializedName("persistence")
    private String persistence;

    @Expose
    @SerializedName("name")
    private String name;

    public String getParentUri() {
        return parentUri;
    }

    public DCImportAssetData withParentUri(String parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    public String getPersistence() {
        return persistence;
    }

    public DCImportAssetData withPersistence(String persistence) {
        this.persistence = persistence;
        return this;
    }

    public String getName() {
        return name;
    }

    public DCImportAssetData withName(String name) {
        this.name = name;
        return this;
    }
}
