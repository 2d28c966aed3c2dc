/*
 * Gson model of one subscription: name, level and biz_source as raw strings, each null when
 * missing; no value is checked or mapped to a type here.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One subscription of the user. */
public class DCSubscription {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("biz_source")
    private String bizSource;

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getBizSource() {
        return bizSource;
    }
}
