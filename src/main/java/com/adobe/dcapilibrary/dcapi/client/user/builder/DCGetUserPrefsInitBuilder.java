/*
 * Builds the request settings for reading user preferences. The constructor puts the chosen
 * category into the query parameters and sets the version-one accept key. When DCAPI builds the
 * request, it expands these into the final URL and headers.
 */
package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * GET request builder for the user preferences.
 * This is used to build a request for the GET user preferences API call.
 */
public class DCGetUserPrefsInitBuilder extends DCUserRequestInitBuilder<DCGetUserPrefsInitBuilder> {

    private static final String CATEGORY = "category";

    @Override
    public DCGetUserPrefsInitBuilder getThis(){
        return this;
    }

    /**
     * Both StringDef annotations here have SOURCE retention, so only lint checks them. At run time
     * any string still reaches the query parameter.
     */
    public DCGetUserPrefsInitBuilder(@GET_USER_PREFS_CATEGORY String categoryList){
        addQueryParameters(CATEGORY, categoryList);
        // DCAPI treats a preset Accept header value as a key into the discovery response's accept
        // map and swaps in the mapped value. When no entry matches, it logs and keeps the key.
        addAcceptHeader(GET_USER_PREFS_ACCEPT_HEADER.VERSION_1);
    }

    @StringDef({GET_USER_PREFS_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_USER_PREFS_ACCEPT_HEADER {
        String VERSION_1 = "user_prefs_v1.json";
    }

    @StringDef({GET_USER_PREFS_CATEGORY.COMMON, GET_USER_PREFS_CATEGORY.DCWEB, GET_USER_PREFS_CATEGORY.RECENT_ASSETS, GET_USER_PREFS_CATEGORY.RECENT_ASSETS_TIMESTAMP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_USER_PREFS_CATEGORY {
        String COMMON = "common";
        String DCWEB = "dcweb";
        String RECENT_ASSETS = "recent_assets";
        String RECENT_ASSETS_TIMESTAMP = "recent_assets_timestamp";
    }
}
