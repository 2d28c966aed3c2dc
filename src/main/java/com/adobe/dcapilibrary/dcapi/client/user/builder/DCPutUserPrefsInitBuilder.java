/*
 * Builds the request settings for writing one category of user preferences. The constructor turns
 * the body object into a string and places the category as a path parameter. It then sets the
 * version-one content-type key, which DCAPI resolves against discovery metadata.
 */
package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.user.body.putUserPrefs.DCUserPrefsBody;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCPutUserPrefsInitBuilder extends DCUserRequestInitBuilder<DCPutUserPrefsInitBuilder> {

    private static String CATEGORY = "category";

    @Override
    public DCPutUserPrefsInitBuilder getThis(){
        return this;
    }
    public DCPutUserPrefsInitBuilder(DCUserPrefsBody putUserPrefsBody,@PUT_USER_PREFS_CATEGORY String category){
        setBody(convertToString(putUserPrefsBody));
        // The category fills a path variable when DCAPI expands the operation's URI template. That
        // template is expanded together with the discovery templates and the query parameters.
        addPathParameters(CATEGORY, category);
        // DCAPI maps this content-type key through the discovery response's contentType map only
        // when the request has no form-data parts. An unknown key is logged and stays as the
        // header value.
        addContentTypeHeader(PUT_USER_PREFS_CONTENT_TYPE_HEADER.VERSION_1_KEY);
    }

    @StringDef(PUT_USER_PREFS_CONTENT_TYPE_HEADER.VERSION_1_KEY)
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUT_USER_PREFS_CONTENT_TYPE_HEADER{
        String VERSION_1_KEY = "user_prefs_v1.json";
    }

    @StringDef({PUT_USER_PREFS_CATEGORY.COMMON, PUT_USER_PREFS_CATEGORY.DCWEB, PUT_USER_PREFS_CATEGORY.RECENT_ASSETS, PUT_USER_PREFS_CATEGORY.RECENT_ASSETS_TIMESTAMP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUT_USER_PREFS_CATEGORY {
        String COMMON = "common";
        String DCWEB = "dcweb";
        String RECENT_ASSETS = "recent_assets";
        String RECENT_ASSETS_TIMESTAMP = "recent_assets_timestamp";
    }
}
