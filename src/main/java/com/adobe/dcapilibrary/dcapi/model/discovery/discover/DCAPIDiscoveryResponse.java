/*
 * Maps a discovery reply whose resources nest two string-keyed levels of DCAPIObject entries,
 * while templates stay loosely typed values.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.discover;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

public class DCAPIDiscoveryResponse extends DCAPIBaseResponse {

    /**
     * Primitive long, so a reply without expiry yields 0 rather than null.
     */
    @SerializedName("expiry")
    private long expiry;

    @SerializedName("templates")
    private LinkedTreeMap<String,Object> templates;

    @SerializedName("resources")
    private LinkedTreeMap<String,LinkedTreeMap<String,DCAPIObject>> resources;

    public long getExpiry() {
        return expiry;
    }

    public LinkedTreeMap<String, Object> getTemplates(){
        return templates;
    }

    public LinkedTreeMap<String, LinkedTreeMap<String,DCAPIObject>>  getResources() {
        return resources;
    }
}
